/*
 * Puts a fragment in a container with one committed replace and no back-stack entry, so Back does
 * not bring the old fragment back.
 */
package me.taldenex.simpleprints.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ActivityUtils {

    public static void replaceFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }
}
