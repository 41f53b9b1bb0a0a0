package me.taldenex.simpleprints.listener;

/**
 * Hands the promo code String the user entered to the implementer.
 */
public interface OnEnterPromoCodeListener {
    void onEnteredPromoCode(String promoCode);
}
