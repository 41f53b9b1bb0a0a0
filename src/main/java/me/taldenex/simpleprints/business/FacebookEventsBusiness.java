/*
 * Sends app events through Facebook's AppEventsLogger for app activation, completed registration,
 * checkout start, payment info and achieved levels. Every method sends nothing when the server
 * utility reports a staging server. Each one creates a fresh logger from the stored context and
 * flushes right after logging. Achieved-level events are also limited to once per level by a
 * boolean flag in shared preferences.
 */
package me.taldenex.simpleprints.business;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

public class FacebookEventsBusiness {
    public static final String TAG = "FacebookEventsBusiness";
    /**
     * Content type labels for the checkout event, chosen by whether the given price is a hardcover
     * price.
     */
    private static final String HARDCOVER_TYPE = "Hardcover 8x8 Photobook";
    private static final String SOFTCOVER_TYPE = "Softcover 8x8 Photobook";
    private static final String CURRENCY = "USD";
    private Context context;

    public FacebookEventsBusiness(Context context) {
        this.context = context;
    }

    public void sendFacebookActivatedAppEvent() {
        if(!ServerUtil.getInstance().isStagingServer()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("fb_mobile_activate_app");
            logger.flush();
        }
    }

    public void sendFacebookCompletedRegistrationEvent(boolean isFacebookRegistration) {
        if(!ServerUtil.getInstance().isStagingServer()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle parameters = new Bundle();
            // The registration method parameter is "Facebook" for a Facebook sign-up and "Email"
            // otherwise.
            if(isFacebookRegistration) {
                parameters.putString("fb_registration_method", "Facebook");
            } else {
                parameters.putString("fb_registration_method", "Email");
            }
            logger.logEvent("fb_mobile_complete_registration", parameters);
            logger.flush();
        }
    }

    public void sendFacebookPurchaseEvent(Book book, BookPriceList.BookPrice bookPrice) {
        // Nothing is sent when either the book or the price is null.
        if(book != null && bookPrice != null) {
            if(!ServerUtil.getInstance().isStagingServer()) {
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                Bundle parameters = new Bundle();
                parameters.putString("fb_currency", CURRENCY);
                if(bookPrice.isHardcover()) {
                    parameters.putString("fb_content_type", HARDCOVER_TYPE);
                } else {
                    parameters.putString("fb_content_type", SOFTCOVER_TYPE);
                }
                // The book's primary key is sent as the content id.
                parameters.putLong("fb_content_id", book.getPk());
                logger.logEvent("fb_mobile_initiated_checkout", parameters);
                logger.flush();
            }
        }
    }

    public void sendFacebookAddedPaymentInfoEvent(boolean success) {
        if(!ServerUtil.getInstance().isStagingServer()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle parameters = new Bundle();
            parameters.putBoolean("fb_success", success);
            logger.logEvent("fb_mobile_add_payment_info", parameters);
            logger.flush();
        }
    }

    public void sendAchievedLevelEvent(String achievedLevel, String levelParam) {
        if(!ServerUtil.getInstance().isStagingServer()) {
            // achievedLevel doubles as the preferences key, so while that flag stays true later
            // calls for the same level send nothing.
            if(!isAchievedLevel(achievedLevel)) {
                Log.i(TAG, achievedLevel + " -- " + levelParam);

                // The flag is stored before logging, so later calls with the same key are skipped
                // even if logging this event throws.
                putAchievedLevelToPreferences(achievedLevel);
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                Bundle parameters = new Bundle();
                parameters.putString("fb_level", levelParam);
                logger.logEvent("fb_mobile_level_achieved", parameters);
                logger.flush();
            }
        }
    }

    private boolean isAchievedLevel(String key) {
        return SharedPreferencesUtil.getBoolean(context, key, false);
    }

    private void putAchievedLevelToPreferences(String key) {
        SharedPreferencesUtil.putBoolean(context, key, true);
    }
}
