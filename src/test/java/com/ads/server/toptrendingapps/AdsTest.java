/*
 * Robolectric tests of the ad package driven through the app's own screens. A Splash start runs
 * CommonAds.inicializar; the tests then read and overwrite the chain's static and private state
 * with AppTestBase's reflection helpers to reach each branch. Campaign JSON is built from the
 * CAMPANA template and fed to ModuloNuestra.readJsonAppData, and the house banner's WebView and
 * the SDK_INFO log show which campaign was shown and reported. Each test begins from the statics
 * that AppTestBase's @Before resets.
 */
package com.ads.server.toptrendingapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.allelix.santadub.AppTestBase;
import com.allelix.santadub.Preview;
import com.allelix.santadub.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AdsTest extends AppTestBase {

    /**
     * Starting Splash initialises the ads; the screen it starts is taken off the queue so each
     * test's own getNextStartedActivity sees only what the test itself triggers.
     */
    private Splash splash() {
        Splash splash = start(Splash.class, new Intent());
        shadowOf(splash).getNextStartedActivity();
        return splash;
    }

    /** A campaign as the server sends it: its id, its app and its resources. */
    private static final String CAMPANA = "{\"_id\":\"%s\",\"user\":\"u\",\"id_app\":%d,\"version_app\":\"1\",\"nombre\":\"n\",\"plataforma\":\"Android\","
            + "\"prioridad\":1,\"objetivo\":1,\"activa\":\"si\",\"paises\":[\"US\"],\"idiomas\":[\"EN\"],\"recursos\":[%s]}";

    /** A campaign of app 7 with one banner. */
    private static String campana(String id, String banner) {
        return String.format(CAMPANA, id, 7, "{\"id\":\"r" + id + "\",\"url\":\"" + banner + "\",\"tipo\":\"Banner\"}");
    }

    /** The page that the house banner in this container shows. */
    private static WebView houseBanner(ViewGroup banner) {
        // The container's first child is a layout whose first child is the WebView; the casts fail
        // if something else fills the slot.
        return (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
    }

    /** The last click report that the house ads sent. */
    private static String lastClickReport() {
        // Keeps SDK_INFO messages that mention analytic-click and reduces to the last one, or an
        // empty string when none was logged so the assertion message still prints.
        return ShadowLog.getLogsForTag("SDK_INFO").stream().map(l -> l.msg).filter(m -> m.contains("analytic-click")).reduce((a, b) -> b).orElse("");
    }

    @Test
    public void adConsentChoiceReachesAdmob() {
        Splash splash = splash();
        click(splash, com.allelix.santadub.R.id.adsettings);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button calls setNewConsent(true) on the ModuloAdmob that inicializar
        // created, which consent reflects.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(CommonAds.admob.consent);
        // A second round checks that the choice can be turned back to false.
        click(splash, com.allelix.santadub.R.id.adsettings);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(CommonAds.admob.consent);
    }

    @Test
    public void moreAppsOpensTheHouseAdAndItsLinkOpensTheBrowser() {
        Splash splash = splash();
        click(splash, com.allelix.santadub.R.id.moreapps);
        // The house interstitial is started for a result, so it is read from that queue rather
        // than from getNextStartedActivity.
        Intent houseAd = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(InInterstitial.class.getName(), houseAd.getComponent().getClassName());
        InInterstitial screen = start(InInterstitial.class, houseAd);
        WebView wb = screen.findViewById(R.id.wb);
        assertEquals(houseAd.getStringExtra("url"), shadowOf(wb).getLastLoadedUrl());
        // true means the page does not load the link itself; instead a VIEW intent for it is
        // started, checked next.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, "https://apps.example/app"));
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://apps.example/app", link.getDataString());
        click(screen, R.id.cerrar);
        assertTrue(screen.isFinishing());
        // Closing records the ad time, so a check right after falls inside the 60 s interval.
        assertFalse("closing the ad starts the interval", CommonAds.tiempoCompletado());
    }

    @Test
    public void bannersAndInterstitialsFallThroughTheChainToTheHouseAds() {
        splash();
        Preview preview = start(Preview.class, "indice", 1);
        idle();
        ViewGroup banner = preview.findViewById(com.allelix.santadub.R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue("the house ads fill the banner", ((ViewGroup) banner.getChildAt(0)).getChildAt(0) instanceof WebView);
        // Preview also asks for an interstitial, expected to reach the house screen.
        next(preview, InInterstitial.class);

        // Index 3 is one past the three networks.
        CommonAds.mostrarSiguienteBanner(banner, 3, "1");
        assertEquals("past the last network the container is hidden", View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialsWaitForTheIntervalSinceTheLastAd() throws Exception {
        Splash splash = splash();
        // An ad recorded just now makes tiempoCompletado false, so no screen starts.
        CommonAds.setAnuncioMostradoAhora();
        CommonAds.mostrarInterstitial("1", splash);
        assertNull(shadowOf(splash).getNextStartedActivity());
        set(CommonAds.class, "ultimoAnuncio", System.currentTimeMillis() - CommonAds.TIEMPO_ENTRE_ANUNCIOS);
        CommonAds.mostrarInterstitial("1", splash);
        next(splash, InInterstitial.class);
    }

    @Test
    public void proModeShowsNoAds() {
        // Stored before Splash starts, so proMode is already on when inicializar decides on the
        // loading screen.
        comprado("com.allelix.santadub.noads");
        Splash splash = start(Splash.class, new Intent());
        assertTrue(CommonAds.getProMode());
        assertNull("no loading screen", shadowOf(splash).getNextStartedActivity());
        Preview preview = start(Preview.class, "indice", 1);
        assertEquals(View.GONE, preview.findViewById(com.allelix.santadub.R.id.banner).getVisibility());
        assertNull("no interstitial", shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void theAppOpenAdIsAskedForWhenTheAppComesToTheForeground() throws Exception {
        // Starting the process lifecycle lets the activity coming to the foreground reach
        // AppOpenManager.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // No load callback exists before any activity has started.
        assertNull(get(AppOpenManager.esta, "loadCallback"));
        Robolectric.buildActivity(InInterstitial.class, new Intent().putExtra("url", "about:blank")).setup();
        assertNotNull(get(AppOpenManager.esta, "loadCallback"));
    }

    @Test
    public void theLoadingScreenClosesWithoutAnAppOpenManager() {
        splash();
        MyApplication.appOpenManager = null;
        Cargador cargador = start(Cargador.class, new Intent());
        // idleFor moves the looper's clock 5 s on, long enough for the loading screen to give up
        // and finish.
        idleFor(5000);
        assertTrue(cargador.isFinishing());
    }

    @Test
    public void anAppOpenAdThatFailsToShowIsDroppedAndAnotherFetched() throws Exception {
        splash();
        AppOpenManager manager = AppOpenManager.esta;
        // A fake ad that keeps the callback the manager sets and reports a failed show as soon as
        // show is called.
        AppOpenAd failing = new AppOpenAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(android.app.Activity activity) {
                callback.onAdFailedToShowFullScreenContent(new AdError("The app is in the background."));
            }
        };
        set(manager, "appOpenAd", failing);
        set(manager, "loadTime", System.currentTimeMillis());
        // The current callback is kept so the next check can see it replaced by a new load
        // request.
        Object load = get(manager, "loadCallback");
        manager.showAdIfAvailable();
        // After the failure the manager holds no ad.
        assertFalse(manager.isAdAvailable());
        assertNotSame("a new ad is asked for", load, get(manager, "loadCallback"));
    }

    @Test
    public void aBannerShownBeforeTheCampaignsArriveShowsThemOnceTheyDo() throws Exception {
        splash();
        ModuloNuestra nuestra = CommonAds.nuestra;
        // Waits until the house module has failed to reach the server, then resets it to look as
        // if the campaigns have not arrived yet.
        await(() -> nuestra.failMode); // the campaign server is out of reach here
        ViewGroup banner = start(Preview.class, "indice", 1).findViewById(com.allelix.santadub.R.id.banner);
        nuestra.failMode = false;
        nuestra.campanasNuestras = null;
        CommonAds.mostrarSiguienteBanner(banner, 2, "1");
        // With no campaigns the house banner shows defaultBannerWeb.
        assertEquals(nuestra.defaultBannerWeb, shadowOf(houseBanner(banner)).getLastLoadedUrl());
        nuestra.campanasNuestras = nuestra.readJsonAppData("[" + campana("c0", "https://b/c0") + "]");
        // The banner already on screen switches to c0's page once campaigns exist, without a new
        // request; await polls for up to 60 s.
        await(() -> "https://b/c0".equals(shadowOf(houseBanner(banner)).getLastLoadedUrl()));
    }

    @Test
    public void bannerClicksAreReportedForTheBannerThatWasShown() throws Exception {
        splash();
        ModuloNuestra nuestra = CommonAds.nuestra;
        ViewGroup banner = start(Preview.class, "indice", 1).findViewById(com.allelix.santadub.R.id.banner);
        // Running async tasks inline logs each report before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each report is sent at once

        nuestra.failMode = true;
        CommonAds.mostrarSiguienteBanner(banner, 2, "1");
        shadowOf(houseBanner(banner)).getWebViewClient().shouldOverrideUrlLoading(houseBanner(banner), "https://apps.example/app");
        // In fail mode the default page is shown, and its click is reported as
        // campaign_id=default.
        assertTrue(lastClickReport(), lastClickReport().contains("campaign_id=default"));
        idle();

        nuestra.failMode = false;
        nuestra.campanasNuestras = nuestra.readJsonAppData("[" + campana("c0", "https://b/c0") + "," + campana("c1", "https://b/c1") + "]");
        CommonAds.mostrarSiguienteBanner(banner, 2, "1");
        idle(); // its impression is reported, which moves the rotation on
        String shown = shadowOf(houseBanner(banner)).getLastLoadedUrl();
        shadowOf(houseBanner(banner)).getWebViewClient().shouldOverrideUrlLoading(houseBanner(banner), "https://apps.example/app");
        assertTrue(lastClickReport(), lastClickReport().contains("campaign_id=" + shown.substring(shown.lastIndexOf('/') + 1) + "&"));
    }

    @Test
    public void campaignsAreReadAndRotatedByType() {
        // A module that was never initialised: readJsonAppData parses without any network.
        ModuloNuestra nuestra = new ModuloNuestra();
        nuestra.campanasNuestras = nuestra.readJsonAppData("[" + String.format(CAMPANA, "c0", 7, "{\"id\":\"r0\",\"url\":\"https://a/i\",\"tipo\":\"Interstitial\"}")
                + "," + String.format(CAMPANA, "c1", 8, "{\"id\":\"r1\",\"url\":\"https://b/b1\",\"tipo\":\"Banner\"},{\"id\":\"r2\",\"url\":\"https://b/b2\",\"tipo\":\"Banner\"}") + "]");
        assertEquals(2, nuestra.campanasNuestras.size());
        // Campaigns keep the array's order, so index 1 is c1 of app 8.
        assertEquals(8, nuestra.campanasNuestras.get(1).getId_app());

        // a campaign without banners is skipped, and the ids line up with the urls
        assertEquals("[https://b/b1, https://b/b2]", nuestra.urlToLoad("Banner", 0).toString());
        assertEquals("[r1, r2]", nuestra._idToLoad("Banner", 0).toString());
        // contadorDeBanners modulo the two campaigns is expected to point at c1, whose banners
        // were returned.
        assertEquals("c1", nuestra.campanasNuestras.get(nuestra.contadorDeBanners % 2).get_id());
        assertEquals("[https://a/i]", nuestra.urlToLoad("Interstitial", 0).toString());
        assertTrue("no campaign of a type ends the search", nuestra.urlToLoad("Video", 0).isEmpty());

        try {
            // A campaign missing its fields makes readJsonAppData throw rather than return a
            // partial campaign.
            nuestra.readJsonAppData("[{\"_id\":\"c\"}]");
            fail("a campaign without its fields is refused");
        } catch (RuntimeException expected) {
        }
    }
}
