/*
 * Records app analytics and forwards it to several services. Events given to addEventToBatch are
 * kept as one JSON array string in shared preferences under EVENTS_ARRAY. Once the array holds
 * five or more events, the whole array is posted to the remote data source with the account's auth
 * key. The stored queue is emptied before that request; if the request fails, the failed events
 * are put back ahead of newer ones, and the queue is wiped once it grows past 300. The other
 * methods send single events straight to Amplitude, Adjust, Firebase Analytics, Crashlytics or
 * Facebook app events. One instance lives in a static field, and it reads the account only once,
 * when it is built.
 */
package me.taldenex.simpleprints.data.repository;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.amplitude.api.Amplitude;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.remote.AnalyticsRemoteDataSource;
import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Order;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.listener.OnCloseAnalyticsSessionListener;
import me.taldenex.simpleprints.listener.OnCreateAnalyticEventsListener;
import me.taldenex.simpleprints.listener.OnCreateAnalyticsSessionListener;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;
import me.taldenex.simpleprints.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsRepository {

    /**
     * Shared-preferences key under which the queued events are stored as a serialized JSON array
     * string.
     */
    private static final String EVENTS_ARRAY = "EVENTS_ARRAY";
    private static final String TAG = "AnalyticsRepository";
    /**
     * Built by the first getInstance call; later calls ignore their arguments and return this same
     * object until destroyInstance clears it.
     */
    private static AnalyticsRepository INSTANCE;

    private final Context context;
    private final AccountDataSource accountLocalDataSource;
    private final AnalyticsRemoteDataSource analyticsRemoteDataSource;
    /**
     * Snapshot read once in the constructor and never refreshed, so auth-key checks keep seeing it
     * until a new instance is built.
     */
    private final Account account;

    public static AnalyticsRepository getInstance(Context context,
                                                  AccountDataSource accountLocalDataSource,
                                                  AnalyticsRemoteDataSource analyticsRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new me.taldenex.simpleprints.data.repository.AnalyticsRepository(context, accountLocalDataSource, analyticsRemoteDataSource);
        }
        return INSTANCE;
    }

    /**
     * After this, the next getInstance call builds a new instance, which reads the account from
     * the data source again.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    // Prevent direct instantiation.
    private AnalyticsRepository(Context context, AccountDataSource accountLocalDataSource, AnalyticsRemoteDataSource analyticsRemoteDataSource) {
        // checkNotNull throws NullPointerException on a null argument, so a bad dependency fails
        // here rather than on first use.
        this.context = Preconditions.checkNotNull(context);
        this.accountLocalDataSource = Preconditions.checkNotNull(accountLocalDataSource);
        this.analyticsRemoteDataSource = Preconditions.checkNotNull(analyticsRemoteDataSource);

        this.account = accountLocalDataSource.getAccount();
    }

    public void createAnalyticsSession() {
        // Without an account or a non-empty auth key, no request is made and no callback runs.
        if (account != null && !TextUtils.isEmpty(account.getAuthKey())) {
            analyticsRemoteDataSource.createAnalyticsSession(account.getAuthKey(), new OnCreateAnalyticsSessionListener() {
                @Override
                public void onSuccess(String analyticsSessionId) {
                    // Keeps the server-issued id on the shared Session object so other code can
                    // read it later.
                    Session.getInstance().setAnalyticsSessionId(analyticsSessionId);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Log.e(TAG, "createAnalyticsSession", throwable);
                    // Failures are both logged and reported through the Throwable overload, which
                    // wraps the throwable in an Exception for Crashlytics.
                    sendCrashToFirebase(throwable);
                }
            });
        }
    }

    public void closeAnalyticsSession() {
        // Same guard as createAnalyticsSession, but the whole account is passed to the data source
        // rather than just the key.
        if (account != null && !TextUtils.isEmpty(account.getAuthKey())) {
            analyticsRemoteDataSource.closeAnalyticsSession(account, new OnCloseAnalyticsSessionListener() {
                @Override
                public void onSuccess(Boolean isSuccess) {
                    Log.e(TAG, "closeAnalyticsSession: " + isSuccess);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Log.e(TAG, "closeAnalyticsSession", throwable);
                    sendCrashToFirebase(throwable);
                }
            });
        }
    }

    /**
     * Turns the page's state into an event name and queues it. A state not matched by any case
     * leaves the name empty, and the event is then dropped.
     */
    public void sendPageStateEvent(Page page) {
        String eventName = "";
        switch (page.getState()) {
            case WAITING_TO_CREATE_NEW_PAGE:
                eventName = "post state is " + "waiting to create new page";
                break;
            case IS_CREATING_NEW_PAGE:
                eventName = "post state is " + "creating new page";
                break;
            case CREATING_NEW_PAGE_FAILED:
                eventName = "post state is " + "creating new page failed";
                break;
            case IS_UPLOADING_TO_S3:
                eventName = "post state is " + "uploading to S3";
                break;
            case IS_UPLOADED_TO_S3:
                eventName = "post state is " + "uploaded to S3";
                break;
            case UPLOADED_TO_S3_FAILED:
                eventName = "post state is " + "uploading to S3 failed";
                break;
            // IS_EDITING and IS_DELETED use their own names without the "post state is" prefix.
            case IS_EDITING:
                eventName = "editing";
                break;
            case WAITING_TO_RELOAD_GENERATED_THUMBNAIL:
                eventName = "post state is " + "waiting to reload generated thumbnail";
                break;
            case IS_DELETING:
                eventName = "post state is " + "deleting";
                break;
            case IS_DELETED:
                eventName = "page content removed";
                break;
            case FINISH:
                eventName = "post state is " + "finished";

                break;
        }

        // A book is required because the metadata reads its pk. For example, order 3, page pk 7
        // and book pk 12 give {"post order index":"3","post pk":"7","book pk":"12"}.
        if (!TextUtils.isEmpty(eventName) && page.getBook() != null) {
            // The metadata is built by hand as a JSON string and stored as a string value inside
            // the event object, not as a nested object.
            String meta = String.format("{\"post order index\":\"%1$s\",\"post pk\":\"%2$s\",\"book pk\":\"%3$s\"}",
                    String.valueOf(page.getOrder()), page.getPk(), String.valueOf(page.getBook().getPk()));
            addEventToBatch(eventName, meta);
        }
    }

    /**
     * Sent directly to Amplitude, not queued. If a getter throws, for example on a missing
     * recipient or shipping method, the keys put so far are kept and the event is still logged.
     */
    public void sendSubmitOrderEvent(Order order) {
        JSONObject eventMetadata = new JSONObject();
        try {
            Recipient recipient = order.getRecipient();
            String estimatedDelivery = recipient.getSelectedShippingMethod().getDeliverBy();
            String deliveryMethod = recipient.getSelectedShippingMethod().getName();
            eventMetadata.put("order_number", order.getBookId());
            eventMetadata.put("delivery_method", deliveryMethod);
            eventMetadata.put("order_size", order.getQuantity());
            eventMetadata.put("order_price", order.getTotalPrice());
            // The currency is fixed to USD, and order_price and order_price_in_usd both carry the
            // same total.
            eventMetadata.put("currency", "USD");
            eventMetadata.put("project_type", order.getProjectType());
            eventMetadata.put("estimated_delivery_date", estimatedDelivery);
            eventMetadata.put("order_price_in_usd", order.getTotalPrice());
            eventMetadata.put("category", "Checkout");
            Log.e(TAG, "sendSubmitOrderEvent: " + eventMetadata);
        } catch (Exception e) {
            Log.e(TAG, "sendSubmitOrderEvent", e);
        }
        // This call sits outside the try, so the event is sent even when building the metadata
        // failed.
        Amplitude.getInstance().logEvent(context.getString(R.string.submit_order), eventMetadata);
    }

    public void sendProcessPaymentErrorEvent(String errorType) {
        JSONObject eventMetadata = new JSONObject();
        try {
            eventMetadata.put("error type", errorType);
            eventMetadata.put("category", "Checkout");
        } catch (Exception e) {
            Log.e(TAG, "sendProcessPaymentErrorEvent", e);
        }
        Amplitude.getInstance().logEvent(context.getString(R.string.process_payment_info_error), eventMetadata);
    }

    /**
     * Logs the payment to Amplitude and also reports the order total to Adjust as revenue in USD.
     */
    public void sendProcessPaymentSuccessEvent(Order order) {
        JSONObject eventMetadata = new JSONObject();
        try {
            eventMetadata.put("stripe charge id ", order.getSourceId());
            eventMetadata.put("payment type ", "credit card");
            eventMetadata.put("category", "Checkout");
        } catch (Exception e) {
            Log.e(TAG, "sendProcessPaymentSuccessEvent", e);
        }
        Amplitude.getInstance().logEvent(context.getString(R.string.process_payment_info_success), eventMetadata);

        // The Adjust event token is taken from a string resource.
        AdjustEvent adjustEvent = new AdjustEvent(context.getString(R.string.adjust_token_purchase));
        adjustEvent.setRevenue(order.getTotalPrice(), "USD");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Sets source to "direct" when isDirect is true and to "push notification" otherwise.
     */
    public void sendOpenAppEvent(boolean isDirect) {
        JSONObject eventMetadata = new JSONObject();
        try {
            if (isDirect) {
                eventMetadata.put("source", "direct");
            } else {
                eventMetadata.put("source", "push notification");
            }
            eventMetadata.put("category", "Admin");
        } catch (Exception e) {
            Log.e(TAG, "sendOpenAppEvent", e);
        }
        Amplitude.getInstance().logEvent(context.getString(R.string.app_open), eventMetadata);
    }

    public void sendCreateNewProjectEvent() {
        JSONObject eventMetadata = new JSONObject();
        try {
            eventMetadata.put("project type", "photo book");
            eventMetadata.put("category", "Project");
        } catch (JSONException e) {
            Log.e(TAG, "sendCreateNewProjectEvent", e);
        }
        Amplitude.getInstance().logEvent(context.getString(R.string.create_new), eventMetadata);
    }

    public void sendAddToCartEvent() {
        Amplitude.getInstance().logEvent(context.getString(R.string.add_to_cart));
    }

    /**
     * The order is store, then check the threshold, then mirror to Firebase. The threshold check
     * re-reads the stored array, so a fifth event added to four queued ones is part of the batch
     * it triggers.
     */
    public void addEventToBatch(String eventName, String meta) {
        try {
            JSONObject eventMetadata = new JSONObject();
            eventMetadata.put("event_name", eventName);
            // A null or empty meta is left out of the event object.
            if (!TextUtils.isEmpty(meta)) {
                eventMetadata.put("meta", meta);
            }

            double timestamp = TimeUtil.getEventTimestamp();
            eventMetadata.put("timestamp", timestamp);

            putEventToSharedPreferences(eventMetadata);

            checkToSendBatch();

            // Only the name, after normalising, reaches Firebase; meta and timestamp are not put
            // into the bundle.
            sendEventToFirebase(eventName, meta, timestamp);
        } catch (Exception e) {
            // Any exception ends the method, so the event is lost if the failure happens before it
            // is stored.
            Log.e(TAG, "addEventToPatch", e);
        }
    }

    /**
     * The event name comes from a string resource. A bookPk of 12 adds meta {"book.pk":"12"}; zero
     * or a negative value leaves meta out and passes null to Firebase.
     */
    public void addEventToBatch(int eventNameResId, long bookPk) {
        try {
            JSONObject eventMetadata = new JSONObject();
            eventMetadata.put("event_name", context.getString(eventNameResId));
            String meta = null;
            if (bookPk > 0) {
                // getMetaDataWithBookPk returns "" if serialization fails, and that empty string
                // is still stored as meta here.
                meta = getMetaDataWithBookPk(bookPk);
                eventMetadata.put("meta", meta);
            }

            double timestamp = TimeUtil.getEventTimestamp();
            eventMetadata.put("timestamp", timestamp);

            putEventToSharedPreferences(eventMetadata);

            checkToSendBatch();

            sendEventToFirebase(context.getString(eventNameResId), meta, timestamp);
        } catch (Exception e) {
            Log.e(TAG, "addEventToPatch", e);
        }
    }

    /**
     * Stores the event and may trigger a batch like the other overloads, but sends nothing to
     * Firebase.
     */
    public void addEventToBatch(int eventNameResId, String meta) {
        try {
            JSONObject eventMetadata = new JSONObject();
            eventMetadata.put("event_name", context.getString(eventNameResId));
            if (!TextUtils.isEmpty(meta)) {
                eventMetadata.put("meta", meta);
            }

            eventMetadata.put("timestamp", TimeUtil.getEventTimestamp());

            putEventToSharedPreferences(eventMetadata);

            checkToSendBatch();
        } catch (Exception e) {
            Log.e(TAG, "addEventToPatch", e);
        }
    }

    /**
     * The count comes from the filtered stored array, so skipped non-object entries do not count
     * toward the threshold of five.
     */
    private void checkToSendBatch() {
        JSONArray jsonArray = getEventsJSONArrayFromSharedPreferences();
        if (jsonArray.length() >= 5) {
            // The whole stored array is posted, not just five events; for example, seven queued
            // events go out together.
            postBatchAnalyticEvent(jsonArray);
        }
    }

    /**
     * A read-modify-write of the whole preference string: it parses every queued event, appends
     * one, and writes everything back.
     */
    private void putEventToSharedPreferences(JSONObject eventMetadata) {
        try {
            JSONArray eventsArray = getEventsJSONArrayFromSharedPreferences();
            eventsArray.put(eventMetadata);
            SharedPreferencesUtil.putString(context, EVENTS_ARRAY, eventsArray.toString());
        } catch (Exception e) {
            Log.e(TAG, "putEventToSharedPreferences", e);
        }
    }

    /**
     * Merges a failed batch back into storage. The failed events come first, then any events
     * queued while the request was running. For example, 5 failed plus 2 new events store as 7,
     * with the failed ones first.
     */
    private void putEventsArrayToSharedPreferences(JSONArray jsonArray) {
        try {
            JSONArray jsonArrayNew = filterEventsArray(jsonArray);

            JSONArray eventsArray = getEventsJSONArrayFromSharedPreferences();
            if (eventsArray != null && eventsArray.length() > 0) {
                for (int i = 0; i < eventsArray.length(); i++) {
                    jsonArrayNew.put(eventsArray.getJSONObject(i));
                }
            }
            SharedPreferencesUtil.putString(context, EVENTS_ARRAY, jsonArrayNew.toString());
        } catch (Exception e) {
            Log.e(TAG, "putEventsArrayToSharedPreferences", e);
        }
    }

    /**
     * Never returns null. When nothing is stored, the stored string is empty, or parsing fails, it
     * returns an empty array.
     */
    private JSONArray getEventsJSONArrayFromSharedPreferences() {
        JSONArray eventsArray = new JSONArray();
        try {
            String jsonString = SharedPreferencesUtil.getString(context, EVENTS_ARRAY, "");
            if (!TextUtils.isEmpty(jsonString)) {
                eventsArray = filterEventsArray(new JSONArray(jsonString));
            }
        } catch (Exception e) {
            Log.e(TAG, "putEventToSharedPreferences", e);
        }
        return eventsArray;
    }

    /**
     * Without an account or an auth key, nothing is posted; the queue stays in storage, and
     * checkToClearBatch only wipes it once it passes 300.
     */
    private void postBatchAnalyticEvent(JSONArray jsonArray) {
        if (account != null) {
            String authKey = account.getAuthKey();
            if (!TextUtils.isEmpty(authKey)) {
                // The queue is emptied before the request starts, so events added while it runs
                // begin a new queue instead of being posted twice.
                SharedPreferencesUtil.putString(context, EVENTS_ARRAY, "");

                analyticsRemoteDataSource.postBatchAnalyticEvent(authKey, jsonArray, new OnCreateAnalyticEventsListener() {
                    @Override
                    public void onSuccess(String session) {
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        Log.e(TAG, "postBatchAnalyticEvent: crash: ", throwable);
                        // On failure, the events are restored first, so the size check that
                        // follows counts both the restored and the newer events.
                        putEventsArrayToSharedPreferences(jsonArray);
                        checkToClearBatch();
                    }
                });
            } else {
                checkToClearBatch();
            }
        } else {
            checkToClearBatch();
        }
    }

    /**
     * Once the stored queue holds 301 or more events, it is dropped entirely rather than trimmed,
     * which bounds the size of the preference.
     */
    private void checkToClearBatch() {
        Log.e(TAG, "checkToClearBatch");
        JSONArray jsonArray = getEventsJSONArrayFromSharedPreferences();
        if (jsonArray != null && jsonArray.length() > 300) {
            Log.e(TAG, "checkToClearBatch: clear Batch!");
            SharedPreferencesUtil.putString(context, EVENTS_ARRAY, "");
        }
    }

    /**
     * Copies entries that are not arrays; nested arrays are logged and skipped. Any other
     * non-object entry fails the cast, and the entries copied before it are returned.
     */
    private JSONArray filterEventsArray(JSONArray jsonArray) {
        JSONArray jsonArrayNew = new JSONArray();
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    Object object = jsonArray.get(i);
                    if (object instanceof JSONArray) {
                        Log.e(TAG, "filterEventsArray: " + object);
                    } else {
                        jsonArrayNew.put((JSONObject) object);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "filterEventsArray", e);
        }
        return jsonArrayNew;
    }

    /**
     * Serializes a one-entry map with Jackson; bookPk 12 gives {"book.pk":"12"}. It returns "" if
     * serialization throws.
     */
    public String getMetaDataWithBookPk(long bookPk) {
        try {
            Map map = new HashMap();
            map.put("book.pk", String.valueOf(bookPk));

            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(map);
        } catch (Exception e) {
            Log.e(TAG, "getMetaData", e);
            return "";
        }
    }

    /**
     * Posts whatever is queued, whatever its size; with a valid auth key, an empty queue is still
     * sent as an empty array.
     */
    public void forceToSendAllBatch() {
        JSONArray jsonArray = getEventsJSONArrayFromSharedPreferences();
        postBatchAnalyticEvent(jsonArray);
    }

    public void sendCrashToFirebase(Exception exception) {
        try {
            FirebaseCrashlytics.getInstance().recordException(exception);
        } catch (Exception e) {
            Log.e(TAG, "sendCrashToFirebase", e);
        }
    }

    /**
     * Wrapping the throwable in a new Exception keeps it as the cause, so Crashlytics still
     * records the original stack.
     */
    public void sendCrashToFirebase(Throwable throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(new Exception(throwable));
        } catch (Exception e) {
            Log.e(TAG, "sendCrashToFirebase", e);
        }
    }

    public void sendFirebaseSignUpEvent(String userPk, String method) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        // The user id is set before the event is logged, so the sign-up is attributed to that
        // user.
        firebaseAnalytics.setUserId(userPk);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    public void sendFirebaseLogInEvent(String userPk) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.setUserId(userPk);
        // The login event is logged with an empty bundle; only the user id set just before it
        // identifies the user.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public void sendFireBaseRecipientAdded() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(context.getString(R.string.recipient_added), bundle);
    }

    public void sendFireBasePaymentDetailAdded() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(context.getString(R.string.payment_detail_added), bundle);
    }

    private void sendEventToFirebase(String eventName, String meta, double timestamp) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();

            // Replaces ": " first, so "state: done" becomes "state_done" rather than
            // "state__done"; then any remaining colons and spaces become underscores.
            eventName = eventName.replace(": ", "_")
                    .replace(":", "_")
                    .replace(" ", "_");
            Log.e(TAG, "sendEventToFirebase: " + eventName);

            // Firebase limits the length of event names
            firebaseAnalytics.logEvent(eventName.length() > 40 ? eventName.substring(0, 39) : eventName, bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendEventToFirebase", e);
        }
    }

    public void sendFireBasePurchaseEvent(float shippingPrice, float taxPrice, float totalPrice, String currencyCode, BookType bookType) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // Going through String turns the float into the double it prints as, so 9.99f is
            // stored as 9.99 rather than 9.989999771118164.
            bundle.putDouble(FirebaseAnalytics.Param.SHIPPING, Double.valueOf(String.valueOf(shippingPrice)));
            bundle.putDouble(FirebaseAnalytics.Param.TAX, Double.valueOf(String.valueOf(taxPrice)));
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(String.valueOf(totalPrice)));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);

            Log.e(TAG, "sendFireBasePurchaseEvent: " + bundle);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFireBasePurchaseEvent", e);
        }
    }

    public void sendFacebookPurchasedEvent(float totalPrice) {
        // Nothing is sent to Facebook when ServerUtil reports the staging server.
        if (!ServerUtil.getInstance().isStagingServer()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);

            // The currency is always that of the US locale, whatever the order used.
            Currency currency = Currency.getInstance(Locale.US);
            logger.logPurchase(new BigDecimal(totalPrice), currency);
            // flush asks the logger to send the queued app events now rather than on its own
            // schedule.
            logger.flush();
        }
    }

}
