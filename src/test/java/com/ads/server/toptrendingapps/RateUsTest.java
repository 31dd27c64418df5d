/*
 * Tests of the rate prompt raised through Splash. Each one stores a start count, lets
 * CommonAds.inicializar add one, then checks whether the star bar appears and where its buttons
 * lead.
 */
package com.ads.server.toptrendingapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.allelix.santadub.AppTestBase;
import com.allelix.santadub.Splash;

import org.junit.Test;

public class RateUsTest extends AppTestBase {

    /** Starts the app for the start at which the rate prompt shows. */
    private Splash startThatPrompts() {
        // Stored 4, the Splash start makes it 5, equal to ARRANQUES_RATEUS, so the prompt is
        // added.
        CommonAds.setContadorRateUs(app, CommonAds.ARRANQUES_RATEUS - 1);
        Splash splash = start(Splash.class, new Intent());
        shadowOf(splash).getNextStartedActivity();
        return splash;
    }

    /** A touch on the star bar at the given share of its width. */
    private static void stars(Splash splash, float share) {
        View bar = splash.findViewById(R.id.seekBar);
        // A single ACTION_DOWN at that share of the bar's width sets the rating; the tests take
        // 0.7 as four or five stars and 0.3 as one to three.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.getWidth() * share, 5, 0));
        idle();
    }

    @Test
    public void thePromptShowsOnlyAtTheSetStart() {
        // Stored 3 gives 4, one short, so no star bar exists.
        CommonAds.setContadorRateUs(app, CommonAds.ARRANQUES_RATEUS - 2);
        assertNull(start(Splash.class, new Intent()).findViewById(R.id.seekBar));
    }

    @Test
    public void fourOrFiveStarsLeadToTheStorePage() {
        Splash splash = startThatPrompts();
        assertNotNull(splash.findViewById(R.id.seekBar));
        stars(splash, 0.7f);
        click(splash, R.id.rate);
        // The store link names the app's own package.
        assertEquals("market://details?id=com.allelix.santadub", shadowOf(splash).getNextStartedActivity().getDataString());
        assertNull("the prompt is gone", splash.findViewById(R.id.seekBar));
    }

    @Test
    public void oneToThreeStarsLeadToTheThanksView() {
        Splash splash = startThatPrompts();
        stars(splash, 0.3f);
        click(splash, R.id.rate);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(splash.findViewById(R.id.seekBar));
        assertNotNull(splash.findViewById(R.id.aceptar));
        click(splash, R.id.aceptar);
        assertNull(splash.findViewById(R.id.aceptar));
    }

    @Test
    public void cancelHidesThePromptAndPutsItOff() {
        Splash splash = startThatPrompts();
        click(splash, R.id.cancel);
        assertNull(splash.findViewById(R.id.seekBar));
        // Cancel stores -3, so counting one per start the prompt returns only after 8 more starts
        // (-3 + 8 = 5).
        assertEquals(-3, app.getSharedPreferences("CommonAds", 0).getInt("contador_rateus", 0));
    }
}
