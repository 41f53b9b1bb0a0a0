package me.taldenex.simpleprints;

import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The S3 transfer service the uploads go through (TransferUtility starts it), run as the system
 * would: Robolectric only records the intents the app starts services with. Call run() while
 * waiting (e.g. inside a TestScreens.waitUntil condition) and stop() in @After.
 */
public final class Uploads {
    private static ServiceController<TransferService> service;

    /** Hands the transfer service the intents the app started it with since the last call. */
    public static void run() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && TransferService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(TransferService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 0);
            }
        }
    }

    public static void stop() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }
}
