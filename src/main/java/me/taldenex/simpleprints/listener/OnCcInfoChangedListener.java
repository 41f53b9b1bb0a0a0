package me.taldenex.simpleprints.listener;

/**
 * Told of each change to the card fields of the older checkout; CcInfoZapperService reports them
 * all as null when it wipes the card.
 */
public interface OnCcInfoChangedListener {
    public void onCardholderChanged(CharSequence cardholder);
    public void onCcNumberChanged(CharSequence number);
    public void onCcExpiryChanged(CharSequence expiry);
    public void onCcCvcChanged(CharSequence cvc);
}
