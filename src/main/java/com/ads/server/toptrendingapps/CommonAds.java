/*
 * Static hub that the app's screens call for ads, settings links and the rate prompt. inicializar
 * must run first: it builds the three network modules, fixes their order in redes and starts an
 * interstitial load on each. Banner and interstitial requests then enter the chain at index 0, and
 * each network passes the slot on through mostrarSiguienteBanner or mostrarSiguienteInterestitial
 * with the next index, where proMode is checked again. ultimoAnuncio, the time of the last ad,
 * gates the interstitials asked for through mostrarInterstitial. A start counter kept in the
 * "CommonAds" preferences decides when the rate prompt is laid over the screen.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point of the ads package for the app's screens. Banners and interstitials walk the chain
 * ModuloAdmob, ModuloUnity, ModuloNuestra: a network that can't serve hands the slot to the next.
 */
public class CommonAds {

    /**
     * Read when inicializar hands it to the Unity module.
     */
    public static boolean testMode = true;

    // The networks' documented sample ids: they only ever serve test ads.
    private static final String admob_app_id = "ca-app-pub-3940256099942544~3347511713";
    private static final String admob_banner_id = "ca-app-pub-3940256099942544/6300978111";
    private static final String admob_interstitial_id = "ca-app-pub-3940256099942544/1033173712";
    private static final String admob_incentivado_id = "ca-app-pub-3940256099942544/5224354917";
    public static String admob_inicio_id_test = "ca-app-pub-3940256099942544/9257395921";
    public static String admob_inicio_id = admob_inicio_id_test;
    private static final String unity_app_id = "1234567";
    private static final String unity_banner_id = "Banner_Android";
    private static final String unity_interstitial_id = "Interstitial_Android";
    private static final String unity_incentivado_id = "Rewarded_Android";

    public static String privacy = "https://ads-static.example/publi/htmls/privacy.html";
    public static String urlPrivacyAssets = null;
    /**
     * id_app and version_app go into app_data; inicializar replaces version_app with the installed
     * package's versionName when it can read it, otherwise "1.0" stays.
     */
    public static int id_app = 1;
    public static String version_app = "1.0";
    public static AuxiliarApp app_data;

    /** Milliseconds that must pass after an ad before an interstitial is shown. */
    static final long TIEMPO_ENTRE_ANUNCIOS = 60000;
    /** Starts after which the rate prompt shows. */
    static final int ARRANQUES_RATEUS = 5;

    /**
     * Package-visible so the modules and the tests reach the instances that inicializar created;
     * they stay null until it runs.
     */
    static ModuloAdmob admob;
    static ModuloUnity unity;
    static ModuloNuestra nuestra;
    /**
     * redes starts empty, so before inicializar a banner request hides its container at once
     * (index 0 is not below size 0) and an interstitial request returns without showing anything.
     */
    static List<IRedAnuncios> redes = new ArrayList<>();

    private static boolean inicializado = false;
    private static boolean proMode = false;
    private static boolean conPubliInicio = false;
    /**
     * Zero lets the first interstitial through, since the current time minus 0 is far above 60000
     * ms.
     */
    private static long ultimoAnuncio = 0;
    private static View rateUs, thanks;

    public static boolean isInicialized() {
        return inicializado;
    }

    /**
     * Starts the ad chain once, counts a start for the rate prompt and, with conPubliInicio and
     * outside pro mode, opens the loading screen that shows the app-open ad.
     */
    public static void inicializar(Activity act, boolean conPubliInicio) {
        // The flag is set before any work, so a second call returns even if the first one threw
        // part-way.
        if (inicializado) return;
        inicializado = true;
        CommonAds.conPubliInicio = conPubliInicio;
        // If the package info can't be read the exception is swallowed and version_app keeps its
        // previous value.
        try {
            version_app = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        } catch (Exception ignored) {}
        app_data = new AuxiliarApp(id_app, version_app, new ArrayList<>(Arrays.asList("video", "christmas")));

        admob = new ModuloAdmob();
        admob.inicializarAct(act, admob_banner_id, admob_interstitial_id, admob_incentivado_id, admob_app_id);
        unity = new ModuloUnity();
        unity.inicializarAct(act, unity_banner_id, unity_interstitial_id, unity_incentivado_id, unity_app_id, act, testMode);
        nuestra = new ModuloNuestra();
        nuestra.inicializarAct(act, act.getApplicationContext());
        // Arrays.asList gives a fixed-size list in this order; the index that the chain passes
        // refers to it, so AdMob is tried first and the house ads last.
        redes = Arrays.asList(admob, unity, nuestra);
        // Every network starts loading an interstitial here, before any screen asks for one.
        for (IRedAnuncios red : redes) red.cargarInterstitial(act);

        // The stored count plus one counts this start; the prompt shows only when the result
        // equals ARRANQUES_RATEUS exactly, e.g. stored 4 gives 5 and shows it, stored 5 gives 6
        // and later starts only move further past it.
        int arranques = act.getSharedPreferences("CommonAds", Context.MODE_PRIVATE).getInt("contador_rateus", 0) + 1;
        setContadorRateUs(act, arranques);
        if (arranques == ARRANQUES_RATEUS) {
            rateUs = new RateUs(act, act);
            // Laid over the whole screen as an extra content view and kept in rateUs so hideRateUs
            // can take it off.
            act.addContentView(rateUs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // proMode is read here, so setProMode must be called before inicializar for a paying user
        // to skip the loading screen.
        if (conPubliInicio && !proMode) act.startActivity(new Intent(act, Cargador.class));
    }

    public static boolean getConPubliInicio() {
        return conPubliInicio;
    }

    public static void setProMode(boolean pro) {
        proMode = pro;
    }

    public static boolean getProMode() {
        return proMode;
    }

    //////////////////////////////////////////////    BANNERS    //////////////////////////////////

    public static void mostrarBanner(ViewGroup v, String id, Activity act) {
        // The house module's activity becomes the calling screen before the chain starts; the null
        // check covers calls made before inicializar.
        if (nuestra != null) nuestra.activity = act;
        mostrarSiguienteBanner(v, 0, id);
    }

    /**
     * Gives the container to the network at index; past the last one, or in pro mode, it is hidden.
     */
    public static void mostrarSiguienteBanner(ViewGroup v, int index, String id) {
        // Pro mode and running off the end both clear and collapse the container, leaving no blank
        // space; with three networks, index 3 hides it.
        if (proMode || index >= redes.size()) {
            v.removeAllViews();
            v.setVisibility(View.GONE);
            return;
        }
        redes.get(index).mostrarBanner(v, index, id);
    }

    //////////////////////////////////////////////    INTERSTITIALS    ////////////////////////////

    public static void mostrarInterstitial(String id, Activity act) {
        // Only this entry checks the interval; handoffs through mostrarSiguienteInterestitial
        // check pro mode but not the time, and pass ignorarTiempo on to the network.
        if (!proMode && tiempoCompletado()) mostrarSiguienteInterestitial(0, id, false, act);
    }

    public static void mostrarSiguienteInterestitial(int index, String id, boolean ignorarTiempo, Activity act) {
        if (proMode || index >= redes.size()) return;
        redes.get(index).mostrarInterstitial(index, id, ignorarTiempo, act);
    }

    /**
     * House ads of the campaign server, opened from the calling screen.
     */
    public static void mostrarInterstitialMoreApps(String id, Activity act) {
        // Does nothing before inicializar has created the house module.
        if (nuestra == null) return;
        nuestra.activity = act;
        nuestra.masApps(id);
    }

    public static void setLastTime() {
        setAnuncioMostradoAhora();
    }

    public static void setAnuncioMostradoAhora() {
        ultimoAnuncio = System.currentTimeMillis();
    }

    /**
     * With TIEMPO_ENTRE_ANUNCIOS 60000, an ad at t=100000 ms blocks until t=160000, where the
     * difference is exactly 60000 and >= lets it pass.
     */
    public static boolean tiempoCompletado() {
        return System.currentTimeMillis() - ultimoAnuncio >= TIEMPO_ENTRE_ANUNCIOS;
    }

    //////////////////////////////////////////////    SETTINGS    /////////////////////////////////

    public static void privacy(Activity act) {
        act.startActivity(new Intent(act, Privacity.class));
    }

    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        NetworkInfo red = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return red != null && red.isConnected();
    }

    public static void shareApp(Activity act, String nombre) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the given name followed by the store page of this package.
        intent.putExtra(Intent.EXTRA_TEXT, nombre + " https://play.google.com/store/apps/details?id=" + act.getPackageName());
        act.startActivity(Intent.createChooser(intent, nombre));
    }

    /**
     * Opens the app's page in the store app, or in the browser where there is none.
     */
    public static void rateUs(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Asks whether ads may be personalised and hands the answer to AdMob.
     */
    public static void loadConsent(Activity act, DialogInterface.OnDismissListener listener) {
        // admob must already exist, so inicializar has to run first; the dismiss listener runs
        // after either button or a cancel closes the dialog, so the caller goes on once the user
        // has answered or backed out.
        AlertDialog dialog = new AlertDialog.Builder(act)
                .setMessage("Show personalised ads?")
                .setPositiveButton("Yes", (d, w) -> admob.setNewConsent(true, act))
                .setNegativeButton("No", (d, w) -> admob.setNewConsent(false, act))
                .create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    //////////////////////////////////////////////    RATE US    //////////////////////////////////

    public static void setContadorRateUs(Context context, int contador) {
        // apply writes to disk later, but the in-memory preferences change at once, so
        // inicializar's next read sees the new count.
        context.getSharedPreferences("CommonAds", Context.MODE_PRIVATE).edit().putInt("contador_rateus", contador).apply();
    }

    public static void hideRateUs() {
        // quitar skips a null view and one already off the screen, so this can be called when no
        // prompt is showing.
        quitar(rateUs);
        rateUs = null;
    }

    public static void thanksShowRateUs(Activity act, int maxPx) {
        thanks = new ThanksForRate(act, maxPx);
        // Kept in thanks so thanksHideRateUs can remove it from the same screen.
        act.addContentView(thanks, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void thanksHideRateUs() {
        quitar(thanks);
        thanks = null;
    }

    private static void quitar(View v) {
        // Only views that still have a parent are removed; the parent is taken to be a ViewGroup.
        if (v != null && v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
    }
}
