/*
 * Checkout fragment showing email and phone inputs. getInstance reuses one weakly held instance
 * and hands it the values as arguments. onCreateView binds the views and copies the arguments into
 * fields, and onResume writes any non-empty value into its box. Callers read the trimmed entries
 * back through getEmail and getPhone, and updateOptionalOfPassword marks the phone as optional or
 * required from the recipients' country.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Recipient;

public class ContactInfoFragment extends Fragment {

    public final static String TAG = "ContactInfoFragment";

    protected View rootView;

    @BindView(R.id.checkout_contact_info_email)
    protected EditText emailEditText;
    @BindView(R.id.checkout_contact_info_phone_number)
    protected EditText phoneEditText;

    private boolean isOptionalPhone;

    private String email;
    private String phone;

    /**
     * Weak, so the cached instance can be garbage collected once nothing else holds it;
     * getInstance then makes a new one.
     */
    private static WeakReference<ContactInfoFragment> fragment;

    public static ContactInfoFragment getInstance(String email, String phone) {
        ContactInfoFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new ContactInfoFragment();
            fragment = new WeakReference<>(instance);
        }

        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("phone", phone);

        // Arguments are replaced on every call, even for a reused instance.
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_checkout_contact_info, container, false);

        ButterKnife.bind(this, rootView);

        init();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        drawComponentView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rootView = null;
    }

    private void init() {
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            // A missing or null value becomes an empty string, which drawComponentView skips.
            email = bundle.getString("email", "");
            phone = bundle.getString("phone", "");
        }
    }

    private void drawComponentView() {
        // An empty value leaves whatever the box already holds.
        if (!TextUtils.isEmpty(email)) {
            emailEditText.setText(email);
        }

        if (!TextUtils.isEmpty(phone)) {
            phoneEditText.setText(phone);
        }
    }

    /**
     * Only updates the fields; the boxes show the new values at the next onResume.
     */
    public void reloadData(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    /**
     * Reads the live box, so the view must already be bound by onCreateView.
     */
    public String getEmail() {
        return emailEditText.getText().toString().trim();
    }

    public String getPhone() {
        return phoneEditText.getText().toString().trim();
    }

    public boolean isOptionalPhone() {
        return isOptionalPhone;
    }

    /**
     * Each recipient overwrites the hint and the flag, so the last one in the list decides; an
     * exact "United States" country makes the phone optional. A null or empty list changes
     * nothing.
     */
    public void updateOptionalOfPassword(List<Recipient> recipientList) {
        if (recipientList != null && recipientList.size() > 0) {

            for (Recipient recipient : recipientList) {
                if (recipient.getCountry().equals("United States")) {
                    phoneEditText.setHint(super.getString(R.string.phone_label_optional));
                    isOptionalPhone = true;
                } else {
                    phoneEditText.setHint(super.getString(R.string.phone_label));
                    isOptionalPhone = false;
                }
            }

        }
    }

}
