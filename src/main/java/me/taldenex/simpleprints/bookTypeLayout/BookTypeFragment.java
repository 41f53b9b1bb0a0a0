/*
 * Shows the book types for a book in a vertical RecyclerView, with a TabLayout switching between
 * the 12-inch and 8-inch lists, as the view side of BookTypeContract. The presenter arrives
 * through setPresenter and must be set before onResume, which calls presenter.start() and then
 * reloads the list for the selected tab. The presenter calls back to fill the list, report a spine
 * text error, toggle the loading dialog and open PaperTypeActivity with the book, chosen type and
 * credits. Loading and error dialogs are delegated to the host activity, which must be a
 * BaseActivity.
 */
package me.taldenex.simpleprints.bookTypeLayout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.paperType.PaperTypeActivity;

public class BookTypeFragment extends Fragment implements BookTypeContract.View {
    private static final String TAG = BookTypeContract.class.getSimpleName();
    private BookTypeContract.Presenter presenter;
    private BookTypeAdapter adapter;

    @BindView(R.id.fragment_book_types_tabs)
    protected TabLayout tabLayout;
    @BindView(R.id.fragment_book_type_recycler_view)
    protected RecyclerView bookTypesRecyclerView;

    /**
     * Held weakly so the cached fragment can be collected once nothing else references it, after
     * which getInstance makes a new one.
     */
    private static WeakReference<BookTypeFragment> INSTANCE;

    /**
     * getInstance : singleton design pattern
     */
    public static BookTypeFragment getInstance() {
        // Returns the cached fragment while it is still reachable; when the reference was never
        // set or has been cleared, a new fragment is created and cached.
        BookTypeFragment instance = INSTANCE == null ? null : INSTANCE.get();
        if (instance == null) {
            instance = new BookTypeFragment();
            INSTANCE = new WeakReference<>(instance);
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_type, container, false);
        // Binding must come before the two setup calls, since both use tabLayout and
        // bookTypesRecyclerView.
        ButterKnife.bind(this, view);
        initRecyclerView();
        setupTabLayoutListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter.start() calls setDefaultBookType(true), which selects the tab at index 1 and
        // fires onTabSelected if that tab was not already selected; checkSelectedTab then loads
        // the list for whichever tab is now selected.
        presenter.start();
        checkSelectedTab();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setPresenter(BookTypeContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showListOfBookTypes(List<BookType> bookTypes, Book book) {
        // A new adapter is built on every load and replaces the previous list; the presenter is
        // passed to it as well.
        adapter = new BookTypeAdapter(getActivity(), presenter, bookTypes);
        bookTypesRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showUpdatingSpineTextError() {
        BaseActivity bookTypeActivity = (BaseActivity) getActivity();
        bookTypeActivity.showErrorDialog(R.string.error_updating_spine_text);
    }

    @Override
    public void openPaperTypeScreen(Book book, BookType selectedBookType, int credits) {
        Intent intent = new Intent(getActivity(), PaperTypeActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("BOOK_TYPE", selectedBookType);
        intent.putExtra("CREDITS", credits);
        startActivity(intent);
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before showing a list, so loads that arrive after the fragment
        // is detached are dropped.
        return isAdded();
    }

    @Override
    public void showLoadingDialog() {
        // show loading screen
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showLoadingDialog(baseActivity);
    }

    @Override
    public void hideLoadingDialog() {
        // close loading screen
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.hideLoadingDialog();
    }

    @Override
    public void setDefaultBookType(boolean is8Inch) {
        if (is8Inch) {
            // Needs at least two tabs; false leaves the current selection as it is.
            tabLayout.getTabAt(1).select();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        bookTypesRecyclerView.setLayoutManager(layoutManager);
        // The presenter's lists hold one item for 12-inch and two for 8-inch, so the view's size
        // is not treated as fixed.
        bookTypesRecyclerView.setHasFixedSize(false);
    }

    private void setupTabLayoutListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String selectedTabText = (String) tab.getText();
                // Only a tab whose text equals the twelve_inch string loads the 12-inch list;
                // empty text or any other label loads the 8-inch list.
                if (!TextUtils.isEmpty(selectedTabText)
                        && selectedTabText.equals(BookTypeFragment.this.getString(R.string.twelve_inch)))
                    presenter.loadListOfBookTypes(true);
                else
                    presenter.loadListOfBookTypes(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void checkSelectedTab() {
        // Position 0 maps to the 12-inch list, which the presenter fills with a single hard cover
        // type; any other position maps to the 8-inch hard and soft cover list.
        if (tabLayout.getSelectedTabPosition() == 0)
            presenter.loadListOfBookTypes(true);
        else
            presenter.loadListOfBookTypes(false);
    }
}
