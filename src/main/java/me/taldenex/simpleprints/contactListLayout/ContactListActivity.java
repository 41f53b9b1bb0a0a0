package me.taldenex.simpleprints.contactListLayout;

import android.content.pm.PackageManager;
import android.os.Bundle;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.util.ActivityUtils;

/**
 * Lists the device contacts that have a postal address. Picking one finishes with RESULT_OK and
 * the Address in the "address" extra.
 */
public class ContactListActivity extends LeftButtonNavBarActivity {

    /**
     * The request code ContactListPresenter asks for the contacts permission with.
     */
    private static final int REQUEST_READ_CONTACTS = 10001;

    private ContactListContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_contact_list);

        setTitleOfActionBar(getString(R.string.import_from_contacts));

        ContactListFragment view = new ContactListFragment();
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), view, R.id.contact_list_container);
        presenter = new ContactListPresenter(getApplicationContext(), view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.checkToGetContactList(this);
        }
    }
}
