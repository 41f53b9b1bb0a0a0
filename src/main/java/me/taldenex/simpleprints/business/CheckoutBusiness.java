/*
 * Holds the checkout helpers: reading a quantity from a field, turning a US or Canadian state name
 * into its code, deciding shipping and base-price counts, and managing a coupon code taken from a
 * deep link. The coupon state lives in SharedPreferences under COUPON_CODE, EXPIRY_TIMESTAMP,
 * IS_SHOWN_COUPON_CODE_DIALOG and BLACK_LIST_OF_COUPON_CODE. checkValidCouponCodeFromDeepLink
 * shows an applied or an expired dialog, and an expired code is reset. When an order completes
 * with the same code, removeCouponCodeWhenCompleted resets it and adds it to a comma-separated
 * blacklist.
 */
package me.taldenex.simpleprints.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;
import me.taldenex.simpleprints.util.TimeUtil;

public class CheckoutBusiness {
    public static final String TAG = CheckoutBusiness.class.getSimpleName();

    /**
     * Text that is not a whole number, including empty text, falls back to 1, so "abc" gives 1 and
     * "3" gives 3. No range check is made, so "-2" gives -2.
     */
    public int getQuantityFromEditText(EditText editText){
        int quantity = 1;

        try {
            quantity = Integer.parseInt(editText.getText().toString());
        }catch (NumberFormatException e){
            Log.e(TAG, "getQuantityFromEditText", e);
        }

        return quantity;
    }

    public String getStateCode(Context context, Address address){
        return getStateCode(context, address.getCountry(), address.getState());
    }

    public String getStateCode(Context context, String country, String state){
        String[] stateNames = context.getResources().getStringArray(R.array.us_state_names);
        String[] stateCodes = context.getResources().getStringArray(R.array.us_state_codes);

        // Only the exact country string "Canada" switches to the Canadian arrays; every other
        // country uses the US arrays.
        if (country.equals("Canada")){
            stateNames = context.getResources().getStringArray(R.array.canada_state_names);
            stateCodes = context.getResources().getStringArray(R.array.canada_state_codes);
        }

        // The name and code arrays are matched by index, so the code at the same position as the
        // first exact name match is returned. A state not found is returned unchanged, which lets
        // codes or unknown names pass through.
        for (int i = 0; i < stateNames.length; i++){
            if (stateNames[i].equals(state)){
                return stateCodes[i];
            }
        }
        return state;
    }

    public boolean isShowShippingOptions(Recipient recipient){
        return recipient != null && recipient.getQuantity() > 0;
    }

    /**
     * Quantity of the recipient's order, at least 1, used to display the base price.
     */
    public int getTotalBooksOfOrderToDisplayBasePrice(Recipient recipient){
        // For example, a null recipient or a quantity of 0 gives 1 and a quantity of 3 gives 3.
        // Only an exact 0 is raised to 1, so a negative quantity is returned as it is.
        int count = 0;
        if (recipient != null){
            count = count + recipient.getQuantity();
        }

        if (count == 0) {
            count = 1;
        }

        return count;
    }

    public void checkValidCouponCodeFromDeepLink(BaseActivity activity){
        String couponCodeValue = SharedPreferencesUtil.getString(activity, "COUPON_CODE", "");
        long timestamp = SharedPreferencesUtil.getLong(activity, "EXPIRY_TIMESTAMP", -1);

        // A code is only acted on when it is non-empty and has a positive expiry, so the reset
        // values of "" and -1 make the check do nothing.
        if (!TextUtils.isEmpty(couponCodeValue) && timestamp > 0){
            // The stored expiry is compared in whole seconds. With an expiry of 1000, a current
            // time of 1000 still counts as valid and 1001 counts as expired.
            long currentTimestamp = System.currentTimeMillis() / 1000;
            if (timestamp >= currentTimestamp){
                boolean isShown = SharedPreferencesUtil.getBoolean(activity, "IS_SHOWN_COUPON_CODE_DIALOG", false);
                // The applied dialog is shown only once, because the flag stays set after the
                // first time it is shown.
                if (!isShown){
                    displayMessageForValidPromoCode(activity, couponCodeValue, timestamp);
                }
            } else {
                displayMessageForInvalidPromoCode(activity, couponCodeValue);
            }
        }
    }

    private void displayMessageForValidPromoCode(BaseActivity activity, String couponCodeValue, long timestamp){
        String dateCodeExpiry = TimeUtil.convertTimestampToString(timestamp);
        String message = String.format(activity.getString(R.string.coupon_code_applied_message), couponCodeValue, dateCodeExpiry);
        // The message is built first, but the dialog and the shown flag are set only when the
        // expiry converts to a non-empty date, so a failed conversion leaves the flag false and
        // the next check tries again.
        if (!TextUtils.isEmpty(dateCodeExpiry)){
            activity.showErrorDialog(activity.getString(R.string.coupon_code_applied), message);
            SharedPreferencesUtil.putBoolean(activity, "IS_SHOWN_COUPON_CODE_DIALOG", true);
        }
    }

    public void displayMessageForInvalidPromoCode(BaseActivity activity, String couponCodeValue){
        // The code and expiry are reset before the dialog is shown, so later checks find an empty
        // code and show nothing; IS_SHOWN_COUPON_CODE_DIALOG is left as it is.
        resetCouponCodeOfDeepLink(activity);
        String message = String.format(activity.getString(R.string.error_expired_promo_code_message), couponCodeValue);
        activity.showErrorDialog(activity.getString(R.string.expired_promo_code), message);
    }

    /**
     * Remove coupon code when place order completed
     * @param couponCodeOfOrder coupon code used by the order
     */
    public void removeCouponCodeWhenCompleted(Context context, String couponCodeOfOrder){
        // if coupon code of order == coupon code at sharedPreference
        String couponCodeOfDeepLink = SharedPreferencesUtil.getString(context, "COUPON_CODE", "");
        // Only a non-empty deep-link code that exactly matches the order's code is reset and
        // blacklisted; any other order code leaves the preferences unchanged.
        if (!TextUtils.isEmpty(couponCodeOfDeepLink) && couponCodeOfDeepLink.equals(couponCodeOfOrder)){
            // reset coupon code
            resetCouponCodeOfDeepLink(context);
            // add to black list
            String blackListOfCouponCode = SharedPreferencesUtil.getString(context, "BLACK_LIST_OF_COUPON_CODE", "");
            // Each entry is added with a leading comma, so an empty list becomes ",CODE" and then
            // ",CODE,NEXT".
            blackListOfCouponCode += "," + couponCodeOfDeepLink;
            SharedPreferencesUtil.putString(context, "BLACK_LIST_OF_COUPON_CODE", blackListOfCouponCode);
        }
    }

    /**
     * Resets to the same "" and -1 that checkValidCouponCodeFromDeepLink treats as no code.
     */
    public void resetCouponCodeOfDeepLink(Context context){
        SharedPreferencesUtil.putString(context, "COUPON_CODE", "");
        SharedPreferencesUtil.putLong(context, "EXPIRY_TIMESTAMP", -1);
    }
}
