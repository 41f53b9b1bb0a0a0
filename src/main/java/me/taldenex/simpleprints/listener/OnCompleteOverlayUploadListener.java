/*
 * Single-method callback asking the implementer to finish and return to the activity.
 */
package me.taldenex.simpleprints.listener;

public interface OnCompleteOverlayUploadListener {
    void finishAndReturnToActivity();
}
