/*
 * Boolean-result callback for book deletion, built on GenericListener's success and failure pair.
 */
package me.taldenex.simpleprints.listener;

public interface OnBookDeleteListener extends GenericListener<Boolean> {
}
