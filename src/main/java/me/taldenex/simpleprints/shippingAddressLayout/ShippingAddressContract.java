/*
 * Defines both sides of the shipping address screen. The View side is what the presenter drives:
 * the address form and its selections, per-field errors, the prediction list, a
 * suggested-versus-entered comparison dialog, loading and the keyboard. The Presenter side is what
 * the screen calls to set, save and delete the address, run autocomplete and resolve suggestions.
 */
package me.taldenex.simpleprints.shippingAddressLayout;

import java.util.List;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.network.googleAPI.Prediction;

public interface ShippingAddressContract {

    interface View extends BaseView<ShippingAddressContract.Presenter> {

        public void drawAddress(Address address, int countrySelectedId, int stateSelectedId);

        public void displayCountriesList(String[] countries);

        public void finish();

        public void showLoadingDialog();

        public void hideLoadingDialog();

        public void visiblePlaceList(boolean isVisible);

        /**
         * The list is shown by PlaceAdapter, whose rows call back into selectPlace and
         * closeSuggestion.
         */
        public void drawPlaceList(List<Prediction> predictionList);

        public void showComparingDialog(Address suggested, Address entered);

        public Address getAddress();

        public void hideSoftKeyboard();

        public void drawSelectedAddress(Address address, int stateSelectedId);

        public void showErrorFullNameField(String message);

        public void showErrorStreetAddressField(String message);

        public void showErrorCityField(String message);

        public void showErrorStateField(String message);

        public void showErrorZipField(String message);

        public void showKeyboard();

        void displayDeleteButton(boolean isVisible);
    }

    interface Presenter extends BasePresenter {

        /**
         * ShippingAddressActivity calls this on every resume, with null when adding a new
         * recipient.
         */
        public void setAddress(Address address);

        /**
         * Triggered by the activity's right nav button.
         */
        public void saveAddress();

        public void predictAddress(String input);

        /**
         * PlaceAdapter passes the prediction bound to the tapped row.
         */
        public void selectPlace(Prediction prediction);

        public void closeSuggestion();

        public void useSuggested(Address address);

        public void doNotUseSuggested(Address originalAddress);

        public void deleteAddress();

    }
}
