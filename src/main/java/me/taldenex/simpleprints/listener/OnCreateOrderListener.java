/*
 * Delivers a String result for a created order, or a failure.
 */
package me.taldenex.simpleprints.listener;

public interface OnCreateOrderListener extends GenericListener<String> {
}
