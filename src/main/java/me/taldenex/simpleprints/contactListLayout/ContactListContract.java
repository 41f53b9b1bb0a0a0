package me.taldenex.simpleprints.contactListLayout;

import android.app.Activity;

import java.util.List;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;
import me.taldenex.simpleprints.database.table.Address;

/**
 * Contract between the contact list view and its presenter.
 */
public interface ContactListContract {

    interface View extends BaseView<Presenter> {

        void drawContactList(List<Address> contactList);

        /**
         * Returns the chosen contact's address to the screen that opened the list.
         */
        void finish(Address contact);

        void showLoadingDialog();

        void hideLoadingDialog();
    }

    interface Presenter extends BasePresenter {

        /**
         * Loads the contacts, first asking for the permission when it is missing.
         */
        void checkToGetContactList(Activity activity);

        void selectContact(Address contact);
    }
}
