/*
 * Loads branch credit points and reports the result through the listener.
 */
package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.listener.OnBranchCreditsLoadListener;

public interface BranchDataSource {
    void loadCreditPoints(OnBranchCreditsLoadListener listener);
}
