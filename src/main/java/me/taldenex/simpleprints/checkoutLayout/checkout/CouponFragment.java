/*
 * Checkout fragment for entering and showing a promo code. The code comes in through
 * setParamsOfFragment together with a price, and onCreateView checks and draws it. Tapping the
 * enter link opens PromoCodeDialog. An entered code is stored and flagged as applied, and a
 * RecalculatePriceOfOrderData event is posted on the bus. A later checkPromoCode call with the
 * recalculated price then decides whether the code stays or is cleared with a message. The
 * fragment is on the bus from onCreateView until onDetach.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.RecalculatePriceOfOrderData;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.listener.OnCancelledPromoCodeListener;
import me.taldenex.simpleprints.listener.OnEnterPromoCodeListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.widget.OnSingleClickListener;
import me.taldenex.simpleprints.widget.dialog.PromoCodeDialog;

public class CouponFragment extends Fragment {

    public final static String TAG = "CouponFragment";

    @BindView(R.id.checkout_applied_promo_code)
    protected TextView appliedPromoCodeTextView;
    @BindView(R.id.checkout_enter_promo_code)
    protected TextView enterPromoCodeTextView;

    private String couponCode;

    /**
     * Set when a code has just been entered in the dialog; isPromoCodeValid tests the price only
     * while it is set, and clears it.
     */
    private boolean isPromoCodeApplied;

    private BookPriceList.BookPrice price;

    private CheckoutBusiness checkoutBusiness;

    /**
     * Weak, so the cached instance can be collected once unused; getInstance then builds a new
     * one.
     */
    private static WeakReference<CouponFragment> fragment;

    public CouponFragment() {
        checkoutBusiness = (CheckoutBusiness) ServiceRegistry.getService(CheckoutBusiness.TAG);
    }

    public static CouponFragment getInstance() {
        CouponFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new CouponFragment();
            fragment = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_coupon, container, false);

        ButterKnife.bind(this, rootView);

        SimplePrintsBus.getBus().register(this);

        // With the flag cleared, checkPromoCode accepts any non-empty stored code without looking
        // at the price, so a code set earlier is shown as applied.
        isPromoCodeApplied = false;
        checkPromoCode(price, couponCode);

        promoCodeOnClick();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SimplePrintsBus.getBus().unregister(this);
    }

    private void promoCodeOnClick() {
        enterPromoCodeTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                new PromoCodeDialog(getCheckoutActivity(), couponCode, new OnEnterPromoCodeListener() {
                    @Override
                    public void onEnteredPromoCode(String couponStr) {
                        couponCode = couponStr;
                        isPromoCodeApplied = true;
                        // The new code is not drawn here; it is judged when checkPromoCode next
                        // runs with the updated price.
                        SimplePrintsBus.getBus().post(new RecalculatePriceOfOrderData());
                    }
                }, new OnCancelledPromoCodeListener() {
                    @Override
                    public void onCancelledPromoCode() {
                        resetPromoCodeApplied();
                    }
                });
            }
        });
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setParamsOfFragment(BookPriceList.BookPrice price, String coupon) {
        this.price = price;
        couponCode = coupon;
    }

    /**
     * An empty couponStr leaves everything as it is. Otherwise the code is either kept and shown,
     * or cleared, reported through CheckoutBusiness and hidden.
     */
    public void checkPromoCode(BookPriceList.BookPrice price, String couponStr) {
        if (!TextUtils.isEmpty(couponStr)) {
            boolean isValid = this.isPromoCodeValid(price);
            if (isValid) {
                isPromoCodeApplied = true;
                couponCode = couponStr;
                drawAppliedPromoCode(true);
            } else {
                couponCode = "";
                checkoutBusiness.displayMessageForInvalidPromoCode(getCheckoutActivity(), couponStr);
                drawAppliedPromoCode(false);
            }
        }
    }

    private boolean isPromoCodeValid(BookPriceList.BookPrice price) {
        if (this.isPromoCodeApplied) {
            resetPromoCodeApplied();
            // A freshly entered code is valid only if it yields a discount or free shipping:
            // discount 0 with shipping 5 fails, and discount 0 with shipping 0 passes. The flag is
            // cleared first, so only the first check after an entry looks at the price.
            return (price.getDiscountPrice() > 0) || (price.getShippingPrice() == 0);
        }
        return true;
    }

    private void resetPromoCodeApplied() {
        isPromoCodeApplied = false;
    }

    private void drawAppliedPromoCode(boolean isDisplay) {
        if (isDisplay) {
            appliedPromoCodeTextView.setVisibility(View.VISIBLE);
            appliedPromoCodeTextView.setText(couponCode);
        } else {
            appliedPromoCodeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The cast relies on the fragment being hosted by CheckoutActivity; it gives null while the
     * fragment is detached.
     */
    private CheckoutActivity getCheckoutActivity() {
        return (CheckoutActivity) super.getActivity();
    }

}
