/*
 * Lets the user create or edit one shipping address. An existing Address arrives as the
 * serializable "address" intent extra. When it is present, the form is filled from it and the
 * delete button is shown; otherwise the form starts empty and the button is hidden. The country
 * spinner decides whether the state is typed into a text field or picked from a state spinner. The
 * right nav button checks the fields for emptiness, passes the values to AddressBusiness, returns
 * RESULT_OK and finishes, while deleting first goes through a confirm popup.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.business.AddressBusiness;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.util.KeyboardUtil;

public class ShippingAddressActivity extends TwoButtonNavBarActivity {
    private static final String TAG = ShippingAddressActivity.class.getSimpleName();

    private EditText mStreetField;
    private EditText mCityField;
    private EditText mFullNameField;
    private EditText mZipField;
    private EditText mStateField;
    private Spinner mCountrySpinner;
    private Spinner mStateSpinner;
    private Button mDeleteButton;

    /**
     * Address being edited, or null when adding a new one. It drives the delete button, the
     * prefilled form and which address AddressBusiness receives on save.
     */
    private Address mCurrentAddress;

    private void assignData() {
        // Must run before drawComponentView, which reads this field; a missing extra leaves it
        // null.
        mCurrentAddress = (Address) getIntent().getSerializableExtra("address");
    }

    private void bindComponentViews() {
        mRootView = (ViewGroup) findViewById(R.id.shipping_address_layout);

        mStreetField = (EditText) findViewById(R.id.shipping_address_street_field);
        mCityField = (EditText) findViewById(R.id.shipping_address_city_field);
        mFullNameField = (EditText) findViewById(R.id.shipping_address_full_name_field);
        mZipField = (EditText) findViewById(R.id.shipping_address_zip_field);
        mStateField = (EditText) findViewById(R.id.shipping_address_state_field);
        mCountrySpinner = (Spinner) findViewById(R.id.shipping_address_country_selector);
        mStateSpinner = (Spinner) findViewById(R.id.shipping_address_state_selector);

        mDeleteButton = (Button) findViewById(R.id.shipping_address_delete);

    }

    /**
     * Delete current address.
     */
    private void deleteRecipient() {
        // The delete and the finish run inside the listener handed to the confirm popup, not
        // directly here.
        showConfirmPopup(getString(R.string.delete_recipient), getString(R.string.confirm_delete_recipient), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressBusiness.deleteAddress(ShippingAddressActivity.this, mCurrentAddress);
                // Finishes without calling setResult, unlike the save path.
                finish();
            }
        });
    }

    private void drawComponentView() {

        setTitleOfActionBar(getString(R.string.add_recipient));
        setTitleOfTwoButtons(getString(R.string.cancel), getString(R.string.save));

        // Fills the fields before the keyboard is shown and before any listener is attached.
        drawCurrentAddress();

        showKeyboard();

        // Delete is offered only when an address was passed in.
        if (null != mCurrentAddress) {
            mDeleteButton.setVisibility(View.VISIBLE);
        } else {
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Display address information.
     */
    private void drawCurrentAddress() {
        if (null != mCurrentAddress) {

            // Address
            mCityField.setText(mCurrentAddress.getCity());
            mFullNameField.setText(mCurrentAddress.getFullName());
            mStreetField.setText(mCurrentAddress.getStreetAddress());
            mZipField.setText(mCurrentAddress.getZip());

            // Country & state
            int countryIndex = CheckoutBusiness.getSelectedCountry(this, mCurrentAddress.getCountry());
            // The index from CheckoutBusiness is used directly as the spinner position.
            mCountrySpinner.setSelection(countryIndex);
            // Called directly because the country listener is attached only later in onCreate.
            // Without this call, the state field and state spinner would keep their layout
            // visibility.
            onSelectedCountry();

            // Index 0 is the country whose states come from the state spinner, matching the id
            // check in onSelectedCountry. Any other country keeps the state as free text.
            if (countryIndex == 0) {
                int stateIndex = CheckoutBusiness.getSelectedState(this, mCurrentAddress.getState());
                mStateSpinner.setSelection(stateIndex);
            } else {
                mStateField.setText(mCurrentAddress.getState());
            }
        }
    }

    private String getState() {
        // Reads whichever state control onSelectedCountry left visible. The typed text is trimmed,
        // while the spinner item is cast to String as is.
        return mStateField.getVisibility() == View.VISIBLE ? mStateField.getText().toString().trim() : (String) mStateSpinner.getSelectedItem();
    }

    // ---- Override Android life cycle below ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assignData();

        setContentView(R.layout.activity_shipping_address);

        bindComponentViews();

        drawComponentView();

        setAllListeners();
    }

    @Override
    public void onRightButtonClick() {
        saveAddress();
    }

    private void onSelectedCountry() {
        // Compares the selected item id, not the position, to 0. With an adapter whose ids equal
        // positions, the first country shows the state spinner and every other country shows the
        // free-text field.
        if (mCountrySpinner.getSelectedItemId() == 0) {
            mStateField.setVisibility(View.GONE);
            mStateSpinner.setVisibility(View.VISIBLE);

        } else {
            mStateField.setVisibility(View.VISIBLE);
            mStateSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Save shipping address
     */
    private void saveAddress() {
        // Any exception while reading or saving is logged, and the screen stays open.
        try {
            // Get strings
            String fullName = mFullNameField.getText().toString();
            String streetAddress = mStreetField.getText().toString();
            String city = mCityField.getText().toString();
            String zip = mZipField.getText().toString();
            String country = (String) mCountrySpinner.getSelectedItem();
            String state = getState();

            // Check form
            boolean isValid = isValidField(mFullNameField, fullName, R.string.error_missing_fullname, true);
            // Each check receives the running result, so only the first empty field shows an error
            // and takes focus. The non-short-circuit & still runs every later check, which clears
            // old errors on filled fields. Example: name "A", street "", city "" gives true, then
            // an error and focus on street, then city fails without showing an error.
            isValid = isValid & isValidField(mStreetField, streetAddress, R.string.error_missing_address, isValid);
            isValid = isValid & isValidField(mCityField, city, R.string.error_missing_city, isValid);
            isValid = isValid & isValidField(mZipField, zip, R.string.error_missing_zip, isValid);
            isValid = isValid & isValidField(mStateField, state, R.string.error_missing_state, isValid);

            if (isValid) {
                saveAddress(fullName, streetAddress, city, state, zip, country);
            }

        } catch (Exception e) {
            Log.e(TAG, "saveAddress", e);
        }
    }

    /**
     * Check that the input is not empty. The error is only shown on the field
     * when no earlier field has failed.
     */
    private boolean isValidField(EditText editText, String text, int errorId, boolean isValid) {
        // Starts false so that an exception inside the check also counts as invalid.
        boolean result = false;
        try {
            if (TextUtils.isEmpty(text)) {
                if (isValid) {
                    editText.setError(getString(errorId));
                    editText.requestFocus();
                }
            } else {
                editText.setError(null);
                result = true;
            }

        } catch (Exception e) {
            Log.e(TAG, "isEmptyField", e);
        }

        return result;
    }

    /**
     * Save address
     */
    private void saveAddress(String fullName, String streetAddress, String city, String state, String zip, String country) {
        // Hides the keyboard for every text field, since focus may be on any of them.
        KeyboardUtil.hideSoftKeyboardOfEditText(this, mCityField);
        KeyboardUtil.hideSoftKeyboardOfEditText(this, mStateField);
        KeyboardUtil.hideSoftKeyboardOfEditText(this, mStreetField);
        KeyboardUtil.hideSoftKeyboardOfEditText(this, mZipField);
        KeyboardUtil.hideSoftKeyboardOfEditText(this, mFullNameField);

        // mCurrentAddress is null when adding, so AddressBusiness receives the existing record
        // only when editing.
        AddressBusiness.createAndUpdateAddress(this, mCurrentAddress, city, country, fullName, state,
                streetAddress, zip);

        // result to parent activity
        Intent data = new Intent();
        // The result carries an empty Intent, so the caller only learns that a save happened.
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Set all listeners
     */
    private void setAllListeners() {
        setCountryListener();
        setDeleteListener();
    }

    // Behavior

    /**
     * Set country listeners.
     */
    private void setCountryListener() {
        mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-evaluates which state control is shown each time the country selection
                // changes.
                onSelectedCountry();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Set click delete listener.
     */
    private void setDeleteListener() {
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecipient();
            }
        });
    }

    /**
     * Show keyboard
     */
    private void showKeyboard() {
        // Focuses the full-name field, which is also the first field validated on save.
        KeyboardUtil.showKeyboardOnEditText(mFullNameField, getWindow());

    }
}
