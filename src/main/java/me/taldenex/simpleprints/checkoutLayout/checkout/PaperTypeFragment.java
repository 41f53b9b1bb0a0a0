/*
 * Shows a vertical list of two paper types, STANDARD and PREMIUM, for a book and lets the caller
 * read back the choice. getInstance reuses one weakly held fragment and replaces its argument
 * bundle on every call. onCreateView then binds the list, registers on the app bus, reads the
 * book, book type and preselected paper type back out of those arguments, and builds the adapter.
 * The adapter holds the live selection, so getSelectedPaperType can only be called after
 * onCreateView has created it.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.adapter.CheckoutPaperTypesAdapter;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.database.table.Book;

public class PaperTypeFragment extends Fragment {

    public static final String TAG = "PaperTypeFragment";

    protected View rootView;

    @BindView(R.id.checkout_paper_type_list)
    protected RecyclerView paperTypeListRecyclerView;

    /**
     * Shared by every getInstance call: the same fragment is handed back while something else
     * still holds it, and a new one is made once it has been collected.
     */
    private static WeakReference<PaperTypeFragment> fragment;

    /**
     * Created in setupPaperTypeRecyclerView, so it is null until the view has been built.
     */
    private CheckoutPaperTypesAdapter adapter;

    private Book book;

    private BookType selectedBookType;

    /**
     * Starts as the preselection passed to the adapter, and is overwritten with the adapter's
     * current choice each time getSelectedPaperType runs.
     */
    private PaperType selectedPaperType;

    public static PaperTypeFragment getInstance(Book book, BookType bookType, PaperType paperType) {
        PaperTypeFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new PaperTypeFragment();
            fragment = new WeakReference<>(instance);
        }
        // Arguments are replaced even when an existing instance is reused, so the latest values
        // win; a view that is already built keeps what init read when it was created, because init
        // runs only from onCreateView.
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        bundle.putSerializable("bookType", bookType);
        bundle.putSerializable("selectedPaperType", paperType);
        instance.setArguments(bundle);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState
    ) {

        rootView = inflater.inflate(R.layout.fragment_checkout_paper_type, container, false);
        ButterKnife.bind(this, rootView);
        // Registration happens each time the view is created; the matching unregister is in
        // onDetach.
        SimplePrintsBus.getBus().register(this);
        // init must run before drawComponentView, because the adapter is built from the book and
        // the preselected paper type that init reads.
        init();
        drawComponentView();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rootView = null;
        SimplePrintsBus.getBus().unregister(this);
    }

    private void init() {
        Bundle arguments = super.getArguments();
        // With no arguments, all three fields stay null and are passed to the adapter as null.
        if (arguments != null) {
            book = (Book) arguments.getSerializable("book");
            selectedBookType = (BookType) arguments.getSerializable("bookType");
            selectedPaperType = (PaperType) arguments.getSerializable("selectedPaperType");
        }
    }


    private void drawComponentView() {
        setupPaperTypeListRecyclerView();
        setupPaperTypeRecyclerView();
    }

    private void setupPaperTypeListRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(super.getActivity(), RecyclerView.VERTICAL, false);
        paperTypeListRecyclerView.setLayoutManager(linearLayoutManager);
    }


    private void setupPaperTypeRecyclerView() {
        // The choices are fixed here, STANDARD first and then PREMIUM, rather than loaded from
        // data.
        final List<PaperType> papers = new ArrayList<>();
        papers.add(new PaperType(PaperType.Type.STANDARD));
        papers.add(new PaperType(PaperType.Type.PREMIUM));
        // The cast assumes the host is CheckoutActivity; any other host throws ClassCastException
        // here.
        adapter = new CheckoutPaperTypesAdapter((CheckoutActivity) super.getActivity(), book, papers, selectedPaperType);
        paperTypeListRecyclerView.setAdapter(adapter);
    }


    public PaperType getSelectedPaperType() {
        // Reads the adapter instead of the stored field, so the result reflects taps made since
        // the view was built; it throws NullPointerException if the adapter has not been created
        // yet.
        selectedPaperType = adapter.getSelectedPaperType();
        return selectedPaperType;
    }


}
