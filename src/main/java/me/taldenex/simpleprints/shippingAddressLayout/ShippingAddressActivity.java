/*
 * Screen for adding or editing a shipping recipient. It reads an optional Address from the launch
 * intent, places ShippingAddressFragment in the container and builds a ShippingAddressPresenter
 * for that fragment. onResume hands the current address to the presenter, and the right nav button
 * saves through it. A successful result for request 10040 replaces the address, then rebuilds the
 * title, the fragment placement and the presenter.
 */
package me.taldenex.simpleprints.shippingAddressLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.util.ActivityUtils;

public class ShippingAddressActivity extends TwoButtonNavBarActivity {
    private final static String TAG = ShippingAddressActivity.class.getSimpleName();

    private ShippingAddressFragment view;
    private ShippingAddressContract.Presenter presenter;
    private Address address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain shipping_address_container, which receives the fragment.
        super.setContentView(R.layout.activity_shipping_address);

        ButterKnife.bind(this);

        initData();

        setupComponentViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from request 10040. The address is null when
        // adding a new recipient.
        presenter.setAddress(address);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code, or that are not RESULT_OK, are ignored.
        if (requestCode == 10040 &&
                resultCode == Activity.RESULT_OK) {
            try {
                Address address = (Address)data.getSerializableExtra("address");
                if (this.address != null) {
                    // keep the id of the address being edited
                    address.setId(this.address.getId());
                    this.address = address;
                } else {
                    // With no current address, the returned one is used as is, id included.
                    this.address = address;
                }
                setupComponentViews();
            } catch (Exception e) {
                // Exceptions, for example from a null data intent, are logged and otherwise
                // ignored.
                Log.e(TAG, "onActivityResult", e);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The presenter reference is dropped and the fragment is told to clean up before the
        // framework teardown in super.onDestroy.
        presenter = null;
        view.onDestroy();
        view = null;
        super.onDestroy();
    }

    @Override
    protected void onRightButtonClick() {
        presenter.saveAddress();
    }

    private void initData() {
        address = (Address)super.getIntent().getSerializableExtra("address");
    }

    private void setupComponentViews() {
        // The title shows add when the intent carries no address, and edit otherwise.
        setTitleOfActionBar(super.getString(super.getIntent().getSerializableExtra("address") == null ? R.string.add_recipient : R.string.edit_recipient));
        super.setRightButtonTitle(super.getString(R.string.save));

        drawShippingAddressFragment();

        createPresenter();
    }

    private void drawShippingAddressFragment() {
        // The same fragment instance is reused across rebuilds, so a rebuild after a result puts
        // that instance back in the container.
        if (view == null) {
            view = ShippingAddressFragment.getInstance();
        }
        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), view, R.id.shipping_address_container);
    }

    private void createPresenter() {
        // Each call creates a fresh presenter for the current fragment and replaces the previous
        // one. onResume then passes it the address.
        presenter = new ShippingAddressPresenter(
                super.getApplicationContext(),
                view,
                Injection.provideAddressRepository(super.getApplicationContext()),
                Injection.provideSharedPreferencesUtil(super.getApplicationContext()));
    }
}
