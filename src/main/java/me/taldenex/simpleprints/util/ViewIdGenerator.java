/*
 * Hands out view ids from View.generateViewId, which do not collide with ids generated at build
 * time.
 */
package me.taldenex.simpleprints.util;

import android.view.View;

public class ViewIdGenerator {

    public static int generateViewId() {
        return View.generateViewId();
    }
}
