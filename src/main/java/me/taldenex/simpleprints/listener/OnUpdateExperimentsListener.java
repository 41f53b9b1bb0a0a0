/*
 * Callback type whose result payload is a Boolean, built on GenericListener.
 */
package me.taldenex.simpleprints.listener;

public interface OnUpdateExperimentsListener extends GenericListener<Boolean> {
}
