/*
 * Loads postal addresses from the device's contacts and hands them to a view so the user can pick
 * one. The constructor registers the presenter with the view. checkToGetContactList either asks
 * the activity for the contacts-read permission or starts a background task. That task shows a
 * loading dialog, reads every postal-address row on a worker thread, keeps rows that have a street
 * and a country as Address objects, and sorts them. Back on the main thread it hides the dialog
 * and passes the list to the view. Choosing an entry closes the view with that address.
 */
package me.taldenex.simpleprints.contactListLayout;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.taldenex.simpleprints.database.table.Address;

import static com.google.common.base.Preconditions.checkNotNull;

public class ContactListPresenter implements ContactListContract.Presenter {
    private static final String TAG = ContactListPresenter.class.getSimpleName();


    private final ContactListContract.View view;

    private final Context context;


    /**
     * Replaced by a new empty list on each task run in doInBackground, and read in onPostExecute
     * on the main thread; null until the first task runs.
     */
    private List<Address> contactList;

    public ContactListPresenter(Context context, ContactListContract.View view) {
        super();

        this.context = checkNotNull(context, "context cannot be null!");
        this.view = checkNotNull(view, "view cannot be null!");

        // Both fields are set before this call, so the view receives a presenter that is already
        // usable.
        this.view.setPresenter(this);
    }

    @Override
    public void checkToGetContactList(Activity activity) {
        // Runtime permissions begin at API 23; on older versions the permission is granted at
        // install, so the task starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Only requests the permission and returns without loading; the answer goes to the
                // activity's permission callback under request code 10001, and nothing in this
                // method loads the list after a grant.
                activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 10001);
            } else {
                new GetContactListFromDeviceTask().execute();
            }
        } else {
            new GetContactListFromDeviceTask().execute();
        }
    }

    @Override
    public void selectContact(Address contact) {
        // Passes the chosen address straight to the view; no presenter state changes.
        view.finish(contact);
    }

    @Override
    public void start() {
        // nothing
    }


    /**
     * AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker, so the view is only touched from the UI thread.
     */
    private class GetContactListFromDeviceTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view.showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            contactList = new ArrayList<>();
            // A null projection returns all columns of the postal-address data table, one row per
            // address, so a contact with two addresses yields two entries.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // The contact's display name, stored below as the full name; each column index
                    // is looked up by name on every row.
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME));
                    String street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    String region = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    String postcode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    String country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    // add values to list
                    if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(country)) {
                        Address contact = new Address();
                        contact.setFullName(id);
                        contact.setStreetAddress(street);
                        contact.setCity(city);
                        // A region of exactly two characters, such as "CA", becomes the state
                        // code; anything else, including null, empty or "California", goes into
                        // the state field.
                        if (!TextUtils.isEmpty(region) && region.length() == 2) {
                            contact.setStateCode(region);
                        } else {
                            contact.setState(region);
                        }
                        contact.setZip(postcode);
                        contact.setCountry(country);

                        contactList.add(contact);

                        Log.e(TAG, "GetContactListFromDeviceTask: " + contact);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Uses Address's natural ordering; an empty list is left as is and the view receives
            // it empty.
            Collections.sort(contactList);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            view.hideLoadingDialog();
            view.drawContactList(contactList);
        }
    }
}
