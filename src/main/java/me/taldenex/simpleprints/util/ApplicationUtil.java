/*
 * Caches app and device facts in static fields. The set methods fill these fields and the plain
 * getters return them, null or 0 until set. setUserAgent and getSPClientInfo build their strings
 * from the cached version, build, density and locale, so the set calls for those must run first or
 * "null" and 0 appear in the text. Methods that take an Activity measure again on every call and
 * cache nothing.
 */
package me.taldenex.simpleprints.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class ApplicationUtil {

    private static final String TAG = ApplicationUtil.class.getSimpleName();

    private static String sVersionOfApplication;
    private static int sBuildNumberOfApplication;
    private static int sScreenDensityDpi;
    private static String sUserAgent;
    private static String sLocaleOfApplication;
    private static String sCarrierNetworkOfDevice;
    private static String sExternalCacheDir;
    private static int sWidthOfScreen;

    public static void setVersionOfApplication(Context context) {
        sVersionOfApplication = getPackageInfo(context).versionName;
    }

    public static String getVersionOfApplication() {
        return sVersionOfApplication;
    }

    /**
     * Reads the package info anew instead of the cached value.
     */
    public static String getVersionOfApplication(Activity activity) {
        return getPackageInfo(activity).versionName;
    }

    public static void setBuildNumberOfApplication(Context context) {
        sBuildNumberOfApplication = getPackageInfo(context).versionCode;
    }

    public static int getBuildNumberOfApplication() {
        return sBuildNumberOfApplication;
    }

    /**
     * On failure an empty PackageInfo is returned, so callers get a null versionName and a
     * versionCode of 0 instead of an exception.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo", e);
            return new PackageInfo();
        }
    }

    public static void setScreenDensityDpi(Context context) {
        sScreenDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * With version 2.1, release 13, model M and 420 dpi this gives "SimplePrints/2.1 (Android 13;
     * M; 420dpi)".
     */
    public static void setUserAgent() {
        sUserAgent = "SimplePrints/" + sVersionOfApplication + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + "; " + sScreenDensityDpi + "dpi)";
    }

    public static String getUserAgent() {
        return sUserAgent;
    }

    /**
     * Semicolon-separated key=value pairs, for example
     * "platform=android;version=2.1;build=45;os=13;model=Maker M;locale=en_US".
     */
    public static String getSPClientInfo() {
        return "platform=android;version=" + sVersionOfApplication + ";build=" + sBuildNumberOfApplication
                + ";os=" + Build.VERSION.RELEASE + ";model=" + getDeviceModel() + ";locale=" + sLocaleOfApplication;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void setLocaleOfApplication(Context context) {
        // Locale.toString gives forms such as "en_US".
        sLocaleOfApplication = context.getResources().getConfiguration().locale.toString();
    }

    public static String getLocaleOfApplication() {
        return sLocaleOfApplication;
    }

    public static String getLocale(Activity activity) {
        return activity.getResources().getConfiguration().locale.toString();
    }

    public static void setCarrierNetworkOfDevice(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sCarrierNetworkOfDevice = telephonyManager.getNetworkOperatorName();
    }

    public static String getCarrierNetworkOfDevice() {
        return sCarrierNetworkOfDevice;
    }

    public static void setExternalCacheDir(Context context) {
        sExternalCacheDir = context.getExternalCacheDir().getAbsolutePath();
    }

    public static String getExternalCacheDir() {
        return sExternalCacheDir;
    }

    public static void calculateSizeOfScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only the width is cached. Height is always measured through getHeightOfScreen.
        sWidthOfScreen = metrics.widthPixels;
    }

    /**
     * Screen width measured by calculateSizeOfScreen, or the system display width before that.
     */
    public static int getWidthOfScreen() {
        return sWidthOfScreen > 0 ? sWidthOfScreen : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getWidthOfScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getHeightOfScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getSizeOfDimension(Activity activity, int dimenRes) {
        // getDimensionPixelSize rounds the dimension to whole pixels, at least 1 for a non-zero
        // size.
        return activity.getResources().getDimensionPixelSize(dimenRes);
    }

    public static String getResolutionOfScreen(Activity activity) {
        // Width and height joined by "x", for example "1080x1920".
        return getWidthOfScreen(activity) + "x" + getHeightOfScreen(activity);
    }
}
