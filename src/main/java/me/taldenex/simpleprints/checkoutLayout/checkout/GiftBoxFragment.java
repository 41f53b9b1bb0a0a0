/*
 * Shows the checkout gift-box row: a toggle icon, a cover view that disappears when the box is
 * chosen, a learn-more link and the per-book price. The chosen flag and whether the book is 8-inch
 * arrive as arguments through getInstance. init reads them in onCreateView, and drawComponentView
 * renders from them. Toggling flips the flag, posts AddGiftBoxData and redraws. The fragment is
 * itself subscribed to AddGiftBoxData while its view exists, so that post also reaches addGiftBox
 * here, which sets the same value and redraws again.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.AddGiftBoxData;
import me.taldenex.simpleprints.bus.data.ShowGiftBoxData;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.database.table.Product;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

public class GiftBoxFragment extends Fragment {

    public static final String TAG = "GiftBoxFragment";
    /**
     * Holds the last instance from getInstance weakly, so it is reused while something else still
     * references it and rebuilt after it has been collected.
     */
    private static WeakReference<GiftBoxFragment> fragment;

    @BindView(R.id.row_checkout_gift_box_toggle_button)
    protected ImageView toggleButton;

    @BindView(R.id.row_checkout_gift_box_transparent_cover)
    protected View coverView;

    @BindView(R.id.row_checkout_gift_box_learn_more)
    protected TextView learnMoreTextView;

    @BindView(R.id.checkout_gift_box_price)
    protected TextView priceTextView;

    protected View rootView;

    /**
     * Used only when no arguments were set; otherwise init replaces it on each view creation.
     */
    private boolean hasGiftBox = false;
    private boolean is8Inch;

    /**
     * Reuses the cached instance if it is still alive and always overwrites its arguments, so the
     * next onCreateView reads these values rather than older ones; bookType must be non-null
     * because is8InchBook is called on it.
     */
    public static GiftBoxFragment getInstance(boolean hasGiftBox, BookType bookType) {
        GiftBoxFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new GiftBoxFragment();
            fragment = new WeakReference<>(instance);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasGiftBox", hasGiftBox);
        bundle.putBoolean("is8Inch", bookType.is8InchBook());
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_checkout_gift_box, container, false);
        ButterKnife.bind(this, rootView);
        // Registration happens on each view creation and is undone in onDestroyView.
        SimplePrintsBus.getBus().register(this);

        // init must run before drawComponentView so the flags come from the arguments rather than
        // their defaults.
        init();
        drawComponentView();
        learnMoreOnClick();
        toggleButtonOnClick();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        SimplePrintsBus.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rootView = null;
    }

    private void init() {
        Bundle bundle = super.getArguments();
        if(bundle != null) {
            hasGiftBox = bundle.getBoolean("hasGiftBox");
            is8Inch = bundle.getBoolean("is8Inch");
        }
    }

    private void learnMoreOnClick() {
        learnMoreTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                SimplePrintsBus.getBus().post(new ShowGiftBoxData());
            }
        });
    }

    private void toggleButtonOnClick() {
        toggleButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The flag flips before posting so the post and the redraw agree; e.g. false
                // becomes true, AddGiftBoxData(true) is posted and the icon switches to the
                // selected drawable.
                hasGiftBox = !hasGiftBox;
                SimplePrintsBus.getBus().post(new AddGiftBoxData(hasGiftBox));
                drawComponentView();
            }
        });
    }

    @Subscribe
    public void addGiftBox (final AddGiftBoxData data) {
        // Keeps this view in step with a gift-box choice posted anywhere on the bus, including by
        // this fragment's own toggle.
        hasGiftBox = data.isHasGiftBox();
        drawComponentView();
    }

    private void drawComponentView() {
        if(hasGiftBox) {
            toggleButton.setImageResource(R.drawable.ic_selected_button);
            coverView.setVisibility(View.GONE);
        } else {
            toggleButton.setImageResource(R.drawable.ic_unselected_button);
            coverView.setVisibility(View.VISIBLE);
        }

        // The price is looked up again on every redraw, with is8Inch choosing which gift-box
        // product is used; the price is turned into a string and placed into the
        // gift_box_price_per_book format.
        Product product = Injection.provideProductsRepository(super.getActivity(), SimplePrintsVolley.getInstance(super.getContext())).getGiftBoxProduct(is8Inch);
        priceTextView.setText(String.format(super.getString(R.string.gift_box_price_per_book), String.valueOf(product.getPrice())));

    }
}
