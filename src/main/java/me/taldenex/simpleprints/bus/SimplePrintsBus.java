package me.taldenex.simpleprints.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one process-wide Otto bus. Every poster and subscriber runs on the main thread.
 */
public class SimplePrintsBus {

    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);

    public static Bus getBus() {
        return BUS;
    }
}
