package me.taldenex.simpleprints.util;

import android.app.Activity;
import android.content.ContentResolver;

public class RawFileUtil {

    /**
     * An android.resource uri of a raw resource, for example for VideoView.setVideoURI.
     */
    public static String getRawFilePath(Activity activity, int rawRes) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + activity.getPackageName() + "/" + rawRes;
    }
}
