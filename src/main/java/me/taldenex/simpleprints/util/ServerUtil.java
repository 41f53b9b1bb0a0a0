/*
 * Process-wide holder of server settings. initServerType reads the staging flag from preferences
 * and loads every link and key from string resources. The getters return those cached values, so
 * initServerType has to run before any of them, or they return null. switchServerType flips the
 * stored flag and reloads. The debug-data flag has its own load, read and write path through the
 * same preferences.
 */
package me.taldenex.simpleprints.util;

import android.content.Context;

import me.taldenex.simpleprints.R;

/**
 * Server settings. Links and keys come from the string resources in values/settings.xml; the
 * chosen server type (production or staging) and the debug-data switch are kept in preferences.
 */
public class ServerUtil {

    private static final String IS_STAGING_SERVER = "IS_STAGING_SERVER";
    private static final String IS_ENABLE_DEBUG_DATA = "IS_ENABLE_DEBUG_DATA";

    private static ServerUtil sInstance;

    private boolean mIsStagingServer;
    private boolean mIsEnableDebugData;
    private String mServerLink;
    private String mEventServerLink;
    private String mImageBucket;
    private String mImageServerLink;
    private String mStripeApiKey;
    private String mApiKey;
    private String mApiSecret;
    private String mDedicationImageUrl;
    private String mInstagramLink;
    private String mGooglePhotosLink;

    /**
     * Created lazily; synchronized so that two threads cannot build two instances.
     */
    public static synchronized ServerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ServerUtil();
        }
        return sInstance;
    }

    public void initServerType(Context context) {
        mIsStagingServer = SharedPreferencesUtil.getBoolean(context, IS_STAGING_SERVER, false);
        // Only the main and event server links change with the staging flag; the image, key and
        // social links below are the same for both.
        mServerLink = context.getString(mIsStagingServer ? R.string.staging_server_link : R.string.server_link);
        mEventServerLink = context.getString(mIsStagingServer ? R.string.staging_event_server_link : R.string.event_server_link);
        mImageBucket = context.getString(R.string.image_bucket);
        mImageServerLink = context.getString(R.string.image_server_link);
        mStripeApiKey = context.getString(R.string.stripe_api_key);
        mApiKey = context.getString(R.string.api_key);
        mApiSecret = context.getString(R.string.api_secret);
        mDedicationImageUrl = context.getString(R.string.dedication_image_url);
        mInstagramLink = context.getString(R.string.instagram_link);
        mGooglePhotosLink = context.getString(R.string.google_photos_link);
    }

    public void switchServerType(Context context) {
        // This flips the in-memory flag, so it relies on initServerType having loaded it. The
        // reload then reads back the flag just written, since apply updates the in-memory
        // preferences at once.
        SharedPreferencesUtil.putBoolean(context, IS_STAGING_SERVER, !mIsStagingServer);
        initServerType(context);
    }

    public boolean isStagingServer() {
        return mIsStagingServer;
    }

    /**
     * Until this runs, the flag is false whatever is stored.
     */
    public void initDebugData(Context context) {
        mIsEnableDebugData = SharedPreferencesUtil.getBoolean(context, IS_ENABLE_DEBUG_DATA, false);
    }

    public boolean isEnableDebugData() {
        return mIsEnableDebugData;
    }

    public void turnDebugData(boolean isEnable, Context context) {
        // The field changes at once; apply writes the stored value to disk asynchronously.
        mIsEnableDebugData = isEnable;
        SharedPreferencesUtil.putBoolean(context, IS_ENABLE_DEBUG_DATA, isEnable);
    }

    public String getServerLink() {
        return mServerLink;
    }

    public String getEventServerLink() {
        return mEventServerLink;
    }

    public String getImageBucket() {
        return mImageBucket;
    }

    /**
     * The S3 endpoint the uploads go to, which also starts their links: link/bucket/key.
     */
    public String getImageServerLink() {
        return mImageServerLink;
    }

    public String getStripeApiKey() {
        return mStripeApiKey;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getApiSecret() {
        return mApiSecret;
    }

    /**
     * dedication_image_url takes the server link and the book pk.
     */
    public String getDedicationImageUrl(long bookPk) {
        // This is built from the current mServerLink on each call, so after switchServerType the
        // URL follows the newly chosen server.
        return String.format(mDedicationImageUrl, mServerLink, bookPk);
    }

    public String getInstagramLink() {
        return mInstagramLink;
    }

    public String getGooglePhotosLink() {
        return mGooglePhotosLink;
    }
}
