/*
 * Delivers a String result for created analytic events, or a failure.
 */
package me.taldenex.simpleprints.listener;

public interface OnCreateAnalyticEventsListener extends GenericListener<String> {
}
