/*
 * Runs the app's start from a plain main method. main hands the one @Test method to JUnitCore and
 * turns its result into the process exit code. run then lets MainActivity start its next screen,
 * opens that screen as the system would, prints its visible text as an indented tree and draws its
 * window into target/screen.png.
 */
package me.taldenex.simpleprints;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * "Starts the program": starts the local replacements, boots the app and its launcher in
 * Robolectric, follows the screen the launcher opens, prints what it shows and saves a PNG.
 * Not a test (by its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    public static void main(String[] args) {
        // Set before JUnitCore starts the Robolectric runner, which reads its system properties
        // when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(StartApp.class);
        // runClasses with no listener prints nothing, so the stack trace of each failure is
        // written out here.
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1); // Robolectric leaves non-daemon threads behind
    }

    @Test
    public void run() throws Exception {
        LocalServers.start();
        // This is the intent MainActivity started, or null if it started none within TestScreens'
        // wait of 200 rounds of 50 ms.
        Intent next = TestScreens.launchMain();
        System.out.println("MainActivity opened " + next.getComponent().getClassName());
        Activity screen = TestScreens.open(next);
        View root = screen.getWindow().getDecorView();
        dump(root, "");
        // The bitmap takes the decor view's laid-out size, which open() gave it by making the
        // activity visible.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File out = new File("target/screen.png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with all of its
     * children. It prints only text views with non-empty text, one more space of indent per level,
     * so a TextView "Hi" two levels below the root prints as "  TextView: Hi".
     */
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
    }
}
