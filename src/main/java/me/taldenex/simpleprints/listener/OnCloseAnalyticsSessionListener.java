/*
 * Boolean-result callback for closing an analytics session, or its failure.
 */
package me.taldenex.simpleprints.listener;

public interface OnCloseAnalyticsSessionListener extends GenericListener<Boolean> {
}
