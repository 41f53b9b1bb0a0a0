/*
 * Delivers a loaded branch credit count as an Integer, or a failure.
 */
package me.taldenex.simpleprints.listener;

public interface OnBranchCreditsLoadListener extends GenericListener<Integer> {
}
