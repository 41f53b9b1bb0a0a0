/*
 * Delivers the cart revision as a String, or a failure.
 */
package me.taldenex.simpleprints.listener;

public interface OnGetCartRevisionListener extends GenericListener<String> {
}
