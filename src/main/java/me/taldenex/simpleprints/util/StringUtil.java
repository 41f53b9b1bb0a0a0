/*
 * Null-safe string helpers.
 */
package me.taldenex.simpleprints.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtil {

    public static String getNotNullString(String text) {
        return text == null ? "" : text;
    }

    public static boolean isValidEmail(String email) {
        // The emptiness check turns null and "" into false before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
