/*
 * Boolean-result callback for page deletion, with GenericListener's failure path.
 */
package me.taldenex.simpleprints.listener;

public interface OnDeletePageListener extends GenericListener<Boolean> {
}
