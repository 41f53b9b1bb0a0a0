// Stand-in for the Stripe Android SDK's PaymentMethodsActivity (billing service, not available here).
// Returns the customer's default source as "selected_payment", or cancels when there is none.
package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.stripe.android.CustomerSession;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;

public class PaymentMethodsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
            @Override
            public void onCustomerRetrieved(Customer customer) {
                CustomerSource source = customer.getSourceById(customer.getDefaultSource());
                if (source != null) {
                    setResult(RESULT_OK, new Intent().putExtra("selected_payment", source.toString()));
                }
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finish();
            }
        });
    }
}
