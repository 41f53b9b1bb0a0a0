/*
 * Passes a changed dedication String from the dedication dialog to the implementer.
 */
package me.taldenex.simpleprints.listener;

public interface OnDedicationDialogChangeListener {
    void onBookChangeDedication(String dedication);
}
