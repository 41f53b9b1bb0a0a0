package me.taldenex.simpleprints;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import me.taldenex.simpleprints.mainLayout.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/** Drives screens the way the app starts them: runs the main looper while network replies arrive. */
public final class TestScreens {

    /** Runs the main looper until the activity starts another one, or 10 s pass. */
    public static Intent waitForNextActivity(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Starts the launcher and returns the screen it opens (null if none within 10 s), then destroys
     * the launcher as the system would once it finished or the user left, which frees its fragment.
     */
    public static Intent launchMain() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = waitForNextActivity(main.get());
        main.pause().stop().destroy();
        return next;
    }

    /** Runs the main looper until the condition holds, or 10 s pass. */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }
}
