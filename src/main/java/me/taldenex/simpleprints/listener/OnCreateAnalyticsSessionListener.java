/*
 * Delivers a String result once an analytics session is created, or a failure.
 */
package me.taldenex.simpleprints.listener;

public interface OnCreateAnalyticsSessionListener extends GenericListener<String> {
}
