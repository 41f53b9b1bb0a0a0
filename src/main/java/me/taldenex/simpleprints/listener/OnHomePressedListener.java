/*
 * Two callbacks for the home action: one for a short press, one for a long press.
 */
package me.taldenex.simpleprints.listener;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
