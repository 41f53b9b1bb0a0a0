/*
 * Picks one of three splash layouts from measured heights: 0 when the screen fits the buttons and
 * video, both splash parts, double top padding and the extra top padding; 1 when it fits
 * everything but the simple splash part and one padding; otherwise 2.
 */
package me.taldenex.simpleprints.business;

import android.util.Log;

public class SplashBusiness {

    private static final String TAG = SplashBusiness.class.getSimpleName();

    public static int getDisplayOption(int heightOfScreen, int heightOfButtonsAndVideo, int heightOfSplashSimple,
                                       int heightOfSplashText, int paddingTop, int facebookPaddingTop){

        Log.i(TAG, heightOfScreen + " -- " + heightOfButtonsAndVideo + " -- " + heightOfSplashSimple + " -- "
        + heightOfSplashText + " -- " + paddingTop + " -- " + facebookPaddingTop);

        int result;
        // Example: screen 1000, buttons 500, simple 200, text 100, padding 50, extra 40 gives 940,
        // so option 0.
        if (heightOfScreen >= heightOfButtonsAndVideo + heightOfSplashSimple + heightOfSplashText + paddingTop * 2 + facebookPaddingTop) {
            result = 0;
        } else if (heightOfScreen >= heightOfButtonsAndVideo + heightOfSplashText + paddingTop + facebookPaddingTop) {
            result = 1;
        } else  {
            result = 2;
        }

        return result;
    }

}
