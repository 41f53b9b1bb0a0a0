/*
 * Two popup helpers: one reaches into a PopupMenu by reflection to turn on item icons, the other
 * starts an endless spinner rotation on an image view.
 */
package me.taldenex.simpleprints.util;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PopupUtil {

    private static final String TAG = PopupUtil.class.getSimpleName();

    /**
     * Makes the popup show the icons of its items, through the menu helper PopupMenu keeps
     * private.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popupMenu);
            Method setForceShowIcon = menuPopupHelper.getClass().getMethod("setForceShowIcon", boolean.class);
            setForceShowIcon.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.e(TAG, "setForceShowIcon", e);
        }
    }

    public static void showLoading(ImageView loadingImageView) {
        // The pivot is at half the view's own width and height, so the image turns about its
        // centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per second, repeated forever, with a linear interpolator so the speed
        // never eases; nothing here stops it.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingImageView.setVisibility(View.VISIBLE);
        loadingImageView.startAnimation(rotateAnimation);
    }
}
