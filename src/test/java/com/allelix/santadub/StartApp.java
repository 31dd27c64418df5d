/*
 * Runs the app's launcher screen under Robolectric and prints a text view of it rather than
 * checking it; only a missing launcher activity fails the run.
 */
package com.allelix.santadub;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, on Robolectric (the host), and prints what its first screen
 * shows: each visible view, its id and its text. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the screen printed is whatever activity
        // the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs anything it posted.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("\n=== " + launcher.getSimpleName() + " (" + app.getString(R.string.app_name) + ") ===");
        print(screen.findViewById(android.R.id.content), "");
        // Prints the intent of the first screen it started, or null if none.
        System.out.println("=== next screen it opened: " + shadowOf(screen).getNextStartedActivity() + " ===\n");
    }

    private static void print(View v, String indent) {
        // Invisible, gone or fully transparent views are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        // Children are printed depth first, each level indented by two more spaces.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
