/*
 * No-argument notification fired when a promo code is cancelled.
 */
package me.taldenex.simpleprints.listener;

public interface OnCancelledPromoCodeListener {
    void onCancelledPromoCode();
}
