/*
 * Generic result callback: onSuccess receives the typed data, onFailed receives the Throwable.
 */
package me.taldenex.simpleprints.listener;

public interface GenericListener<T> {
    void onSuccess(T data);

    void onFailed(Throwable throwable);
}
