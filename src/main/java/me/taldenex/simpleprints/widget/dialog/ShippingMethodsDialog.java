/*
 * Lets the user pick a shipping option for one recipient and reports the choice over the app's
 * event bus. A static field keeps at most one instance per owner activity; getInstance hands it
 * out and onStop clears it. onCreate sets the layout, binds views and builds, inside
 * optionsLayout, the recipient's name, then city and state, then a radio group with one button per
 * shipping option. A map keyed by recipient key starts with the recipient's current method and is
 * updated by the group's listener. The select button dismisses the dialog and posts that map.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.ShippingMethodData;
import me.taldenex.simpleprints.checkoutLayout.checkout.OrderDetailFragment;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.database.table.ShippingOptions;

public class ShippingMethodsDialog extends AlertDialog {
    private final static String TAG = ShippingMethodsDialog.class.getSimpleName();

    /**
     * Holds the dialog currently handed out. getInstance creates a new one only while this is
     * null or belongs to another activity, and onStop clears it.
     */
    private static ShippingMethodsDialog shippingMethodsDialog;

    @BindView(R.id.options_layout)
    protected LinearLayout optionsLayout;

    @BindView(R.id.dialog_more_shipping_options_international_message)
    protected TextView internationalMessageTextView;

    private OrderDetailFragment fragment;
    private HashMap<String, ShippingOptions> selectedShippingMethodMap;
    private Recipient recipient;

    public ShippingMethodsDialog(Fragment fragment, Recipient recipient) {
        super(fragment.getActivity());
        setOwnerActivity(fragment.getActivity());
        this.selectedShippingMethodMap = new HashMap<>();
        // The fragment must be an OrderDetailFragment or this cast throws ClassCastException.
        this.fragment = (OrderDetailFragment) fragment;
        this.recipient = recipient;
    }

    /**
     * Returns null while an earlier instance for the same activity has not yet passed onStop, so
     * callers must check before showing it.
     */
    public static ShippingMethodsDialog getInstance(Fragment fragment, Recipient recipient) {
        // Comparing owner activities lets a new activity get a fresh dialog even if the old
        // activity's instance was never stopped.
        if (shippingMethodsDialog == null
                || shippingMethodsDialog.getOwnerActivity() != fragment.getActivity()) {
            shippingMethodsDialog = new ShippingMethodsDialog(fragment, recipient);
            return shippingMethodsDialog;
        }
        return null;
    }

    @Override
    protected void onStop() {
        // Clearing the field here is what allows the next getInstance call for the same activity
        // to succeed.
        shippingMethodsDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before binding, and binding has to happen before
        // drawComponentView, which uses the bound layouts.
        super.setContentView(R.layout.dialog_more_shipping_options);
        ButterKnife.bind(this);
        drawComponentView();
    }

    private void drawComponentView() {
        optionsLayout.addView(createTextViewForRecipientName(recipient));
        optionsLayout.addView(createTextViewForRecipientAddress(recipient));
        optionsLayout.addView(createRadioGroupForShippingOptions(recipient));
        // The map is seeded directly because the initial button is checked before the group's
        // listener is attached, so no change event records it.
        setSelectedShippingMethodMap(recipient.getRecipientKey(), recipient.getSelectedShippingMethod());

        Log.e(TAG, "getCountry: " + recipient.getCountry());
        String country = recipient.getCountry();
        // The comparison is exact and case sensitive: "US" or "United States" hides the
        // international message, while null, empty, "us" or any other country shows it.
        if (TextUtils.isEmpty(country) || (!country.equals("US") && !country.equals("United States"))) {
            internationalMessageTextView.setVisibility(View.VISIBLE);
        } else {
            internationalMessageTextView.setVisibility(View.GONE);
        }
    }

    private TextView createTextViewForRecipientName(Recipient recipient) {
        TextView textView = new TextView(fragment.getActivity());
        textView.setText(recipient.getFullName());
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(0, 20, 0, 0);

        return textView;
    }

    private TextView createTextViewForRecipientAddress(Recipient recipient) {
        // Only the city is trimmed; the state is appended as given.
        String address = recipient.getCity().trim() + ", " + recipient.getState();
        TextView textView = new TextView(fragment.getActivity());
        textView.setText(address);
        textView.setTypeface(null, Typeface.ITALIC);

        return textView;
    }

    private RadioGroup createRadioGroupForShippingOptions(Recipient recipient) {
        RadioGroup radioGroup = addRadioButtonsToRadioGroup(recipient);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
                // RadioGroup assigns ids to its child buttons, so the checked id resolves to one
                // of the buttons added below, and that button's tag carries the ShippingOptions it
                // stands for.
                View radioButton = radioGroup.findViewById(radioButtonID);
                int idx = radioGroup.indexOfChild(radioButton);

                View r = radioGroup.getChildAt(idx);
                ShippingOptions shippingMethod = (ShippingOptions) r.getTag();

                // The group's tag is the recipient key set when the group was built.
                String recipientKey = (String) radioGroup.getTag();

                setSelectedShippingMethodMap(recipientKey, shippingMethod);
            }
        });

        return radioGroup;
    }

    private RadioGroup addRadioButtonsToRadioGroup(Recipient recipient) {
        List<ShippingOptions> shippingOptions = recipient.getShippingOptionsList();
        // The recipient needs at least one shipping option: with an empty list the array has
        // length zero and checking radioButtons[index] below fails.
        RadioButton[] radioButtons = new RadioButton[shippingOptions.size()];
        RadioGroup recipientRadioGroup = new RadioGroup(fragment.getActivity());

        recipientRadioGroup.setTag(recipient.getRecipientKey());
        recipientRadioGroup.setOrientation(RadioGroup.VERTICAL);

        // index stays 0 unless an option's id equals the recipient's selected method id, so with
        // no match the first option is checked; with ids A, B, C and B selected, index ends as 1.
        int index = 0;
        int idx = 0;
        for (ShippingOptions shippingMethod : shippingOptions) {
            radioButtons[idx] = new RadioButton(fragment.getActivity());
            radioButtons[idx].setText(getRadioButtonText(shippingMethod.getName(),
                    shippingMethod.getPrice(),
                    shippingMethod.getDeliverBy()));
            radioButtons[idx].setTag(shippingMethod);

            if (recipient.getSelectedShippingMethod().getId().equals(shippingMethod.getId())) {
                index = idx;
            }
            recipientRadioGroup.addView(radioButtons[idx]);
            idx++;
        }

        radioButtons[index].setChecked(true);
        return recipientRadioGroup;
    }

    private void setSelectedShippingMethodMap(String recipientKey, ShippingOptions shippingMethodBean) {
        this.selectedShippingMethodMap.put(recipientKey, shippingMethodBean);
    }

    private String getRadioButtonText(String name, double price, String deliverBy) {
        // The label is the plus_price string formatted with the price, then the option name and
        // the formatted delivery string in parentheses, as in "<price text> (Express - <delivery
        // text>)".
        return fragment.getString(R.string.plus_price, price) +
                " (" + name +
                " - " + super.getContext().getString(R.string.shipping_delivery_by, deliverBy) +
                ")";
    }

    @OnClick(R.id.select_shipping_option)
    protected void dialogButtonOnClick() {
        // Dismissing triggers onStop, which clears the static field, before the selection map is
        // posted for subscribers.
        ShippingMethodsDialog.shippingMethodsDialog.dismiss();
        SimplePrintsBus.getBus().post(new ShippingMethodData(selectedShippingMethodMap));
    }
}
