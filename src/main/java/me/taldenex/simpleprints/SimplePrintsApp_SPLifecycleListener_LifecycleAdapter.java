/*
 * Forwards process lifecycle events to SPLifecycleListener without reflection: ON_START calls
 * onMoveToForeground, ON_STOP calls onMoveToBackground, and all other events are ignored.
 */
package me.taldenex.simpleprints;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SimplePrintsApp_SPLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final SimplePrintsApp.SPLifecycleListener mReceiver;

    SimplePrintsApp_SPLifecycleListener_LifecycleAdapter(SimplePrintsApp.SPLifecycleListener receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        // The listener has no ON_ANY methods, so the any-event pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger, approveCall can block a repeat call of the same method; without one
            // the call always goes through.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
