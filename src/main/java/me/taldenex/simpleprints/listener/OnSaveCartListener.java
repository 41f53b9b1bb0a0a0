/*
 * Callback type whose result payload is a String, built on GenericListener.
 */
package me.taldenex.simpleprints.listener;

public interface OnSaveCartListener extends GenericListener<String> {
}
