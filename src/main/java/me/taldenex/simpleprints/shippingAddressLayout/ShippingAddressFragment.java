/*
 * Drives the shipping address form as the view half of a presenter contract. The fragment reads
 * and writes the form widgets and forwards user actions to the presenter set through setPresenter,
 * which must be called before onResume because onResume calls presenter.start(). Typing in the
 * street field or the suggestion field sends trimmed text to presenter.predictAddress. The
 * presenter answers through visiblePlaceList, drawPlaceList and drawSelectedAddress, which swap
 * between the form layout and a suggestion list. The country spinner's selected index decides the
 * state input: index 0 shows stateUSSpinner and a number zip keyboard, index 1 shows
 * stateCanadaSpinner, and any other index shows the free-text stateField. getState reads whichever
 * state input is visible, and getAddress gathers the current values into a new Address.
 */
package me.taldenex.simpleprints.shippingAddressLayout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.contactListLayout.ContactListActivity;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.network.googleAPI.Prediction;
import me.taldenex.simpleprints.util.KeyboardUtil;
import me.taldenex.simpleprints.widget.OnSingleClickListener;
import me.taldenex.simpleprints.widget.dialog.ComparingAddressDialog;

public class ShippingAddressFragment extends Fragment implements
        ShippingAddressContract.View {

    private static final String TAG = ShippingAddressFragment.class.getSimpleName();

    /**
     * Set only through setPresenter, which rejects null; onResume and every user action
     * dereference it.
     */
    private ShippingAddressContract.Presenter presenter;

    @BindView(R.id.shipping_address_city_field)
    protected EditText cityField;

    @BindView(R.id.shipping_address_country_selector)
    protected Spinner countrySpinner;

    @BindView(R.id.shipping_address_full_name_field)
    protected EditText fullNameField;

    @BindView(R.id.shipping_address_state_field)
    protected EditText stateField;

    @BindView(R.id.shipping_address_state_us_selector)
    protected Spinner stateUSSpinner;

    @BindView(R.id.shipping_address_state_canada_selector)
    protected Spinner stateCanadaSpinner;

    @BindView(R.id.shipping_address_street_field)
    protected EditText streetField;

    @BindView(R.id.shipping_address_zip_field)
    protected EditText zipField;

    @BindView(R.id.shipping_address_delete)
    protected Button deleteButton;

    @BindView(R.id.shipping_address_suggestion_layout)
    protected RelativeLayout suggestionLayout;

    @BindView(R.id.shipping_address_place_list_recycler_view)
    protected RecyclerView placeListRecyclerView;

    @BindView(R.id.shipping_address_suggestion_field)
    protected EditText suggestionText;

    @BindView(R.id.shipping_address_content_layout)
    protected RelativeLayout contentLayout;

    @BindView(R.id.shipping_address_import_from_contacts)
    protected RelativeLayout importFormContactsLayout;

    /**
     * Replaced on each drawPlaceList call; the previous adapter is dropped with it.
     */
    private PlaceAdapter placeAdapter;

    /**
     * Kept so finish() can dismiss a comparison dialog that is still showing before the activity
     * closes, since a dialog left open on a finishing activity leaks its window.
     */
    private ComparingAddressDialog dialog;

    /**
     * Weak so the cache does not keep the fragment alive; once nothing else holds it, get()
     * returns null and getInstance builds a new one.
     */
    private static WeakReference<ShippingAddressFragment> INSTANCE;

    /**
     * Returns the cached fragment while it is still reachable, otherwise creates one and caches
     * it; the null check on INSTANCE avoids calling get() before the first call has stored a
     * reference.
     */
    public static ShippingAddressFragment getInstance() {
        ShippingAddressFragment fragment = INSTANCE == null ? null : INSTANCE.get();
        if (fragment == null) {
            fragment = new ShippingAddressFragment();
            INSTANCE = new WeakReference<>(fragment);
        }
        return fragment;
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public ShippingAddressFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shipping_address, container, false);
        // Binding must come before the two listener setups below, which dereference
        // importFormContactsLayout and deleteButton.
        ButterKnife.bind(this, root);
        chooseFromContactButtonOnClick();
        deleteRecipientButtonOnClick();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, and throws NullPointerException if
        // setPresenter was never called.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setPresenter(ShippingAddressContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Fires when the country selection changes, including a changed selection set by drawCountry,
     * and rebuilds the state inputs and zip keyboard for the new index.
     */
    @OnItemSelected(R.id.shipping_address_country_selector)
    protected void countrySpinnerOnItemSelected(){
        onSelectedCountry();
    }

    /**
     * Closes the keyboard before the dropdown opens; returning false leaves the touch unconsumed,
     * so the spinner still handles it.
     */
    @OnTouch(R.id.shipping_address_country_selector)
    protected boolean countrySpinnerOnTouch(){
        hideSoftKeyboard();
        return false;
    }

    /**
     * Same keyboard handling as countrySpinnerOnTouch, for the US state spinner.
     */
    @OnTouch(R.id.shipping_address_state_us_selector)
    protected boolean stateUSSpinnerOnTouch(){
        hideSoftKeyboard();
        return false;
    }

    @OnTouch(R.id.shipping_address_state_canada_selector)
    protected boolean stateCanadaSpinnerOnTouch(){
        hideSoftKeyboard();
        return false;
    }

    /**
     * Skips prediction while the suggestion list covers the form, because
     * afterSuggestionTextChanged copies its text into streetField and already calls predictAddress
     * itself.
     */
    @OnTextChanged(value = R.id.shipping_address_street_field, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void afterStreetFieldChanged(Editable s){
        if(contentLayout.getVisibility() != View.GONE){
            String text = s.toString().trim();
            presenter.predictAddress(text);
        }
    }

    /**
     * Mirrors the suggestion text into streetField so the form keeps what was typed when the list
     * closes; leading and trailing spaces are trimmed, so '  12 Main ' becomes '12 Main' in both
     * places.
     */
    @OnTextChanged(value = R.id.shipping_address_suggestion_field, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void afterSuggestionTextChanged(Editable s){
        String text = s.toString().trim();
        streetField.setText(text);
        presenter.predictAddress(text);
    }

    @Override
    public void showLoadingDialog() {
        // Assumes the hosting activity is a BaseActivity; any other host throws
        // ClassCastException.
        BaseActivity baseActivity = (BaseActivity) super.getActivity();
        baseActivity.showLoadingDialog(baseActivity);
    }

    @Override
    public void hideLoadingDialog() {
        BaseActivity baseActivity = (BaseActivity) super.getActivity();
        baseActivity.hideLoadingDialog();
    }

    @Override
    public void showKeyboard() {
        KeyboardUtil.showKeyboardOnEditText(fullNameField, super.getActivity().getWindow());
    }

    @Override
    public void hideSoftKeyboard() {
        // Passes all five form text fields, not only the one that has focus.
        KeyboardUtil.hideSoftKeyboardOfEditText(super.getActivity(), cityField);
        KeyboardUtil.hideSoftKeyboardOfEditText(super.getActivity(), stateField);
        KeyboardUtil.hideSoftKeyboardOfEditText(super.getActivity(), streetField);
        KeyboardUtil.hideSoftKeyboardOfEditText(super.getActivity(), zipField);
        KeyboardUtil.hideSoftKeyboardOfEditText(super.getActivity(), fullNameField);
    }

    @Override
    public void drawAddress(Address address, int countrySelectedId, int stateSelectedId) {
        cityField.setText(address.getCity());
        fullNameField.setText(address.getFullName());
        streetField.setText(address.getStreetAddress());
        zipField.setText(address.getZip());
        // Country is drawn before the state, and drawState sets up the state inputs directly
        // instead of waiting for the item-selected callback.
        drawCountry(countrySelectedId);
        drawState(address, countrySelectedId, stateSelectedId);
    }

    @Override
    public void displayDeleteButton(boolean isVisible) {
        if(isVisible) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Address getAddress() {
        String fullName = fullNameField.getText().toString(),
                streetAddress = streetField.getText().toString(),
                city = cityField.getText().toString(),
                zip = zipField.getText().toString(),
                country = (String) countrySpinner.getSelectedItem(),
                state = getState();

        Address address = new Address();
        address.setFullName(fullName);
        address.setStreetAddress(streetAddress);
        address.setCity(city);
        address.setZip(zip);
        address.setCountry(country);
        address.setState(state);

        return address;
    }

    @Override
    public void showErrorFullNameField(String errorMessage) {
        fullNameField.setError(errorMessage);
        if (!TextUtils.isEmpty(errorMessage)) {
            fullNameField.requestFocus();
        }
    }

    @Override
    public void showErrorStreetAddressField(String errorMessage) {
        streetField.setError(errorMessage);
        if (!TextUtils.isEmpty(errorMessage)) {
            streetField.requestFocus();
        }
    }

    @Override
    public void showErrorCityField(String errorMessage) {
        cityField.setError(errorMessage);
        if (!TextUtils.isEmpty(errorMessage)) {
            cityField.requestFocus();
        }
    }

    @Override
    public void showErrorZipField(String errorMessage) {
        zipField.setError(errorMessage);
        if (!TextUtils.isEmpty(errorMessage)) {
            zipField.requestFocus();
        }
    }

    @Override
    public void showErrorStateField(String errorMessage) {
        stateField.setError(errorMessage);
        if (!TextUtils.isEmpty(errorMessage)) {
            stateField.requestFocus();
        }
    }

    @Override
    public void finish() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent();
        super.getActivity().setResult(Activity.RESULT_OK, intent);
        super.getActivity().finish();
    }

    @Override
    public void visiblePlaceList(boolean isVisible) {
        if(isVisible) {
            if(suggestionLayout.getVisibility() == View.GONE) {
                initRecyclerView();
                // Seeds the suggestion field with the street text. This fires
                // afterSuggestionTextChanged, which writes the same text back to streetField and
                // requests a prediction.
                suggestionText.setText(streetField.getText());
                suggestionText.requestFocus();
                // Puts the cursor at the end of the text: for '12 Main' the selection index is 7.
                suggestionText.setSelection(suggestionText.getText().toString().length());
                suggestionLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            if(suggestionLayout.getVisibility() == View.VISIBLE) {
                suggestionLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // Returns focus to streetField with the cursor after its last character.
                streetField.requestFocus();
                streetField.setSelection(streetField.getText().toString().length());
            }
        }
    }

    @Override
    public void drawPlaceList(List<Prediction> placeList) {
        // Builds a new adapter for each result list instead of updating the old one, and hands the
        // presenter to it together with the list.
        placeAdapter = new PlaceAdapter(placeList, presenter);
        placeListRecyclerView.setAdapter(placeAdapter);
    }

    @Override
    public void drawSelectedAddress(Address address, int stateSelectedId) {
        streetField.setText(address.getStreetAddress());
        cityField.setText(address.getCity());
        zipField.setText(address.getZip());
        drawState(address, 0 /*US*/, stateSelectedId);
    }

    @Override
    public void showComparingDialog(Address predictedAddress, Address editedAddress) {
        // Stored in the field before it is shown, so finish() can dismiss it. runOnUiThread runs
        // the show at once when already on the UI thread, and posts it otherwise.
        dialog = new ComparingAddressDialog(super.getActivity(), predictedAddress, editedAddress, presenter);
        super.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    @Override
    public void displayCountriesList(String[] countries) {
        ArrayAdapter<String> countriesArrayAdapter = new ArrayAdapter(super.getActivity(),
                android.R.layout.simple_spinner_item, countries);
        countriesArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countriesArrayAdapter);
    }

    private void chooseFromContactButtonOnClick(){
        importFormContactsLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(getActivity(), ContactListActivity.class);
                // Started from the activity rather than the fragment, so the result for request
                // code 10040 is delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 10040);
            }
        });
    }

    private void deleteRecipientButtonOnClick(){
        deleteButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                final BaseActivity baseActivity = (BaseActivity) getActivity();
                // The delete runs only from the confirm dialog's click listener. Afterwards it
                // closes the activity without setting a result, unlike finish().
                baseActivity.showConfirmDialog(getString(R.string.delete_recipient),
                        getString(R.string.confirm_delete_recipient),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.deleteAddress();
                                baseActivity.finish();
                            }
                        });
            }
        });
    }

    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(super.getActivity(),
                LinearLayoutManager.VERTICAL, false);
        placeListRecyclerView.setLayoutManager(layoutManager);
        // Runs every time the list opens, so the layout manager is replaced each time.
        placeListRecyclerView.setHasFixedSize(true);
    }

    private void drawCountry(int countrySelectedId){
        countrySpinner.setSelection(countrySelectedId);
    }

    private void drawState(Address address, int countrySelectedId, int stateSelectedId){
        setupStateSpinnerAndField(countrySelectedId);
        // Indexes 0 and 1 pick a state spinner and set it by position; any other country writes
        // the saved state text into stateField instead.
        if (countrySelectedId == 0 || countrySelectedId == 1) {
            if (countrySelectedId == 0) {
                stateUSSpinner.setSelection(stateSelectedId);
            } else if (countrySelectedId == 1) {
                stateCanadaSpinner.setSelection(stateSelectedId);
            }
        } else {
            stateField.setText(address.getState());
        }
    }

    private void onSelectedCountry(){
        // ArrayAdapter item ids equal positions, so this id is the selected index, for example 1
        // for the second country.
        int selectedID = (int) countrySpinner.getSelectedItemId();

        setupStateSpinnerAndField(selectedID);
        setupZipCodeField(selectedID);
    }

    private void setupStateSpinnerAndField(int selectedID){
        // Exactly one of the three state inputs is left VISIBLE for any index, and getState relies
        // on this.
        switch (selectedID){
            case 0 :
                stateUSSpinner.setVisibility(View.VISIBLE);
                stateCanadaSpinner.setVisibility(View.GONE);
                stateField.setVisibility(View.GONE);
                break;
            case 1 :
                stateUSSpinner.setVisibility(View.GONE);
                stateCanadaSpinner.setVisibility(View.VISIBLE);
                stateField.setVisibility(View.GONE);
                break;
            default:
                stateUSSpinner.setVisibility(View.GONE);
                stateCanadaSpinner.setVisibility(View.GONE);
                stateField.setVisibility(View.VISIBLE);
                break;
        }
    }

    private String getState(){
        // Inputs are checked in visibility order, so whichever input setupStateSpinnerAndField
        // last showed supplies the state. Only typed text is trimmed; spinner values are returned
        // as they are.
        if(stateField.getVisibility() == View.VISIBLE) {
            return stateField.getText().toString().trim();
        } else if(stateUSSpinner.getVisibility() == View.VISIBLE){
            return (String)stateUSSpinner.getSelectedItem();
        } else {
            return (String)stateCanadaSpinner.getSelectedItem();
        }
    }

    /**
     * Index 0 gets a number keyboard for its zip; every other country gets a plain text keyboard.
     */
    private void setupZipCodeField(int selectedID){
        switch (selectedID) {
            case 0:
                zipField.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                zipField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }
}
