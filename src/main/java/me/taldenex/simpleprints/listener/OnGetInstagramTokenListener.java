/*
 * Delivers the Instagram token as a String, or a failure.
 */
package me.taldenex.simpleprints.listener;

public interface OnGetInstagramTokenListener extends GenericListener<String> {
}
