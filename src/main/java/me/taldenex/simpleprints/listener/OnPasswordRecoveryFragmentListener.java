package me.taldenex.simpleprints.listener;

/**
 * Callbacks for the password recovery screen
 */
public interface OnPasswordRecoveryFragmentListener {
    /**
     * Called with the email address entered on the recovery screen.
     */
    public void onSendClick(String email);
    public void onExitPasswordRecoveryClick();
}
