/*
 * Checks the start screen: its start-up work, then each button it offers. Splash starts the
 * Cargador loading screen on its own, so most tests take that intent with next() first, leaving
 * the button's intent as the next one to check.
 */
package com.allelix.santadub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ads.server.toptrendingapps.Cargador;
import com.ads.server.toptrendingapps.CommonAds;
import com.ads.server.toptrendingapps.Privacity;

import org.junit.Test;

public class SplashTest extends AppTestBase {

    @Test
    public void startInitialisesBillingAndAdsAndTheLoadingScreenClosesItself() throws Exception {
        Splash splash = start(Splash.class, new Intent());
        // The billing client field is read reflectively with no instance and must have been set
        // once Splash has started.
        assertNotNull(get(In_InappManager.class, null, "billingClient"));
        assertTrue(CommonAds.isInicialized());
        Cargador cargador = start(Cargador.class, next(splash, Cargador.class));
        assertFalse(cargador.isFinishing());
        // After 6000 ms of idle time the loading screen has finished by itself.
        idleFor(6000);
        assertTrue(cargador.isFinishing());
        assertFalse("the loading screen counts as an ad shown", CommonAds.tiempoCompletado());
    }

    @Test
    public void startAndStoreButtonsOpenTheirScreens() {
        Splash splash = start(Splash.class, new Intent());
        next(splash, Cargador.class);
        click(splash, R.id.tienda);
        next(splash, Tienda.class);
        // The store opens on top of the start screen, while start replaces it.
        assertFalse(splash.isFinishing());
        click(splash, R.id.start);
        next(splash, ElegirVideo.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void settingsPopupOpensAndCloses() {
        Splash splash = start(Splash.class, new Intent());
        View popup = splash.findViewById(R.id.popup_settings);
        assertEquals(View.GONE, popup.getVisibility());
        click(splash, R.id.abrir_settings);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Either close button hides the popup, and it can be opened again after the first close.
        click(splash, R.id.salir_ajustes1);
        assertEquals(View.GONE, popup.getVisibility());
        click(splash, R.id.abrir_settings);
        click(splash, R.id.salir_ajustes2);
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void privacyShowsThePolicy() {
        Splash splash = start(Splash.class, new Intent());
        next(splash, Cargador.class);
        click(splash, R.id.privacy);
        Privacity page = start(Privacity.class, next(splash, Privacity.class));
        // The policy page loads the URL held in CommonAds.privacy, and its close button finishes
        // it.
        assertEquals(CommonAds.privacy, shadowOf((WebView) page.findViewById(com.ads.server.toptrendingapps.R.id.wv)).getLastLoadedUrl());
        click(page, com.ads.server.toptrendingapps.R.id.cerrar);
        assertTrue(page.isFinishing());
    }

    @Test
    public void rateUsOpensTheStorePage() {
        Splash splash = start(Splash.class, new Intent());
        next(splash, Cargador.class);
        click(splash, R.id.rateus);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate link is a market details URL carrying the app's package name.
        assertEquals("market://details?id=com.allelix.santadub", store.getDataString());
    }

    @Test
    public void shareAppSendsTheAppName() {
        Splash splash = start(Splash.class, new Intent());
        next(splash, Cargador.class);
        click(splash, R.id.shareapp);
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text begins with the app's name and includes its package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(splash.getString(R.string.app_name)));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.allelix.santadub"));
    }
}
