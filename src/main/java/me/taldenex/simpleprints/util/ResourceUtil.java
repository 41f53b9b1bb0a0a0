/*
 * Thin ContextCompat wrappers for colours and drawables, plus two process-wide static values about
 * order placement that any screen can set and read.
 */
package me.taldenex.simpleprints.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceUtil {

    // The book of the order placed last, kept for the archive screen.
    private static long sOrderedBookPk;
    /**
     * Both static fields live only in memory: they start as 0 and false and are lost when the
     * process ends.
     */
    private static boolean sIsCompletedPlacingOrder;

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static long getOrderedBookPk() {
        return sOrderedBookPk;
    }

    public static void setOrderedBookPk(long orderedBookPk) {
        sOrderedBookPk = orderedBookPk;
    }

    public static boolean isCompletedPlacingOrder() {
        return sIsCompletedPlacingOrder;
    }

    public static void setOrderCompleted(boolean isCompleted) {
        sIsCompletedPlacingOrder = isCompleted;
    }
}
