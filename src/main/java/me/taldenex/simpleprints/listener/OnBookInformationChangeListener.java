/*
 * Boolean-result callback for book information changes, using GenericListener's success and
 * failure methods.
 */
package me.taldenex.simpleprints.listener;

public interface OnBookInformationChangeListener extends GenericListener<Boolean> {
}
