/*
 * Runs the payment card step of checkout: a tappable row that asks the host CheckoutActivity to
 * open payment method selection, and a label showing the masked last four card digits.
 * updateSelectedCard parses a payment source given as a JSON string and passes the digits to
 * drawPaymentInformation. Both methods write to the bound label, so they need the view to have
 * been created. getInstance keeps one weakly held instance. The fragment registers on the app bus
 * when its view is made and unregisters in onDetach.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.LastOrder;
import me.taldenex.simpleprints.database.table.Order;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

import org.json.JSONObject;

public class PaymentFragment extends Fragment {

    public static final String TAG = "PaymentFragment";

    protected View rootView;

    /**
     * Shared by every getInstance call, so callers get the same fragment for as long as it is
     * still reachable elsewhere.
     */
    private static WeakReference<PaymentFragment> fragment;

    @BindView(R.id.checkout_payment_card_information_number)
    protected TextView cardInformation;

    @BindView(R.id.checkout_payment_card_information)
    protected RelativeLayout cardInformationLayout;

    public static PaymentFragment getInstance() {
        PaymentFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new PaymentFragment();
            fragment = new WeakReference<>(instance);
        }
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState
    ) {

        rootView = inflater.inflate(R.layout.fragment_checkout_payment_information, container, false);
        ButterKnife.bind(this, rootView);
        SimplePrintsBus.getBus().register(this);
        cardInfoOnClick();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rootView = null;
        SimplePrintsBus.getBus().unregister(this);
    }


    private void cardInfoOnClick() {
        cardInformationLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The cast assumes the host is CheckoutActivity; a tap under any other host throws
                // ClassCastException.
                CheckoutActivity activity = (CheckoutActivity) PaymentFragment.this.getActivity();
                activity.presentPaymentMethodSelection();
            }
        });
    }

    public void drawPaymentInformation(String last4Number) {
        Log.e(TAG,"drawPaymentInformation: "+last4Number);
        // Null or empty digits show the enter-card prompt; otherwise the digits are masked, so
        // "1234" is shown as "**** 1234".
        if (!TextUtils.isEmpty(last4Number)) {
            cardInformation.setText("**** " + last4Number);
        } else {
            cardInformation.setText(super.getString(R.string.enter_credit_card));
        }
    }


    /**
     * @return a new Order for the given book, recipient and book type
     */
    public Order createNewOrderWithCard(Book book, Recipient recipient, BookType bookType) {
        return new Order(book, recipient, bookType);
    }

    /**
     * Shows the last four card digits taken from the selected payment source JSON,
     * either nested under "card" or at the top level.
     *
     * @param selectedSource payment source as JSON
     */
    public void updateSelectedCard(String selectedSource){
        try {
            Log.e(TAG,"updateSelectedCard: "+selectedSource);
            // Text that is not valid JSON, or a "card" object without "last4", throws
            // JSONException; this is caught and only logged, and the label keeps its previous
            // text.
            JSONObject jsonObject = new JSONObject(selectedSource);

            // "card" is checked first, so the nested digits win when both forms are present; when
            // neither key is present, nothing is drawn.
            if (jsonObject.has("card")){
                JSONObject cardObject = jsonObject.getJSONObject("card");
                String last4Number = cardObject.getString ("last4");
                drawPaymentInformation(last4Number);
            } else if (jsonObject.has("last4")){
                String last4Number = jsonObject.getString ("last4");
                drawPaymentInformation(last4Number);
            }
        } catch (Exception e){
            Log.e(TAG,"updateSelectedCard",e);
        }
    }

    public LastOrder getLastOrder() {
        return null;
    }
}
