/*
 * Keeps one app-open ad loaded and shows it when the process comes to the foreground or when a
 * caller asks for it. The constructor registers the instance for activity callbacks, which track
 * the current activity, and for process lifecycle events, and publishes it in the static field
 * esta. fetchAd loads an ad asynchronously and its callback stores the ad with its load time;
 * isAdAvailable treats it as usable only while it is non-null and under four hours old. Each show
 * path installs a full-screen callback that clears the ad when it ends, and the static isShowingAd
 * flag stops a second ad from being shown over the first.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Set by the constructor to the most recently built instance, so code without a reference,
     * such as the loading screen, can reach it; null until one is built.
     */
    public static AppOpenManager esta;

    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Holds the loaded ad until it is dismissed or fails to show; null means there is nothing to
     * show.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    /**
     * Milliseconds since the epoch when appOpenAd was stored; it stays 0 before any load, which
     * does not matter because a null ad already makes isAdAvailable false.
     */
    private long loadTime = 0;
    /**
     * Static, so every instance and both show paths share this flag.
     */
    private static boolean isShowingAd = false;
    /**
     * The activity the no-argument showAdIfAvailable draws into; set on start and resume, cleared
     * on destroy.
     */
    private Activity currentActivity;


    /**
     * Registering here means activity and process lifecycle callbacks begin as soon as the
     * application creates this object.
     */
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AppOpenManager.esta = this;

    }

    /**
     * Starts a load only when no fresh ad is held; the result arrives later in loadCallback, so
     * appOpenAd stays null until then and a call made during a load starts another one.
     */
    public void fetchAd() {

        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Se llama cuando se carga un anuncio.
                     *
                     * @param ad el anuncio de apertura de la aplicación que se cargó.
                     */
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        // Storing the ad together with the current time is what makes
                        // isAdAvailable true for the next four hours.
                        appOpenAd = ad;
                         loadTime = (new Date()).getTime();
                    }

                    /**
                     * Se llama cuando se produce un error al cargar un anuncio.
                     *
                     * @param loadAdError detalles sobre por qué falló la carga del anuncio.
                     */
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load is only logged; the next show attempt or fetch call
                        // requests again.
                        Log.d(LOG_TAG, loadAdError.toString());
                    }
                };
        AdRequest request = getAdRequest();
        // Test mode picks the test unit id, otherwise the live one; both request portrait ads.
        if (CommonAds.testMode) {
            AppOpenAd.load(myApplication, CommonAds.admob_inicio_id_test, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        } else {
            AppOpenAd.load(myApplication, CommonAds.admob_inicio_id, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }


    /**
     * Shows the ad if one isn't already showing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Fires when the whole process moves to the foreground, not once per activity.
        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }

    /**
     * Shows the held ad in currentActivity only when ads on opening are enabled, pro mode is off,
     * no ad is showing and a fresh ad is held; otherwise it calls fetchAd, which returns at once
     * if a fresh ad is already held.
     */
    public void showAdIfAvailable() {
        if (CommonAds.getConPubliInicio() && !CommonAds.getProMode() && !isShowingAd && isAdAvailable()) {
                Log.d(LOG_TAG, "Will show ad.");
                // The time is recorded when the show starts, before the ad reports that it is on
                // screen.
                CommonAds.setAnuncioMostradoAhora();
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing then refetching keeps one ad ready for the next
                                // foreground event.
                                appOpenAd = null;
                                isShowingAd = false;
                                fetchAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // The failed ad is dropped and the next one is fetched, as after a
                                // dismissal.
                                appOpenAd = null;
                                fetchAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // On this path the flag is raised only once the ad is on screen.
                                isShowingAd = true;
                            }
                        };
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);

            } else {
                Log.d(LOG_TAG, "Can not show ad.");
                fetchAd();
            }
    }

    private AdRequest getAdRequest() {
        // The consent given to AdMob applies here too; none is given before it starts.
        return ModuloAdmob.peticion(myApplication, CommonAds.admob != null && CommonAds.admob.consent);
    }

    /**
     * Muestra el anuncio si uno no se muestra ya.
     */
    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
        // Si el anuncio aún se está mostrando, no muestre otro.
        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.");
            return;
        }

        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.");
            // With nothing to show the caller is told at once, so a waiting screen can close
            // without delay.
            onShowAdCompleteListener.onShowAdComplete();
            return;
        }

        Log.d(LOG_TAG, "Will show ad.");
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Establezca la referencia en nula para que isAdAvailable () devuelva falso.
                        appOpenAd = null;
                        isShowingAd = false;
                        Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                        // The listener is called after both dismissal and a failure to show, so
                        // the caller hears back in either outcome.
                        onShowAdCompleteListener.onShowAdComplete();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        isShowingAd = false;
                        Log.d(LOG_TAG,
                                "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        onShowAdCompleteListener.onShowAdComplete();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
                    }
                });
        // Raised before show so a second call arriving before the ad appears returns early.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    /**
     * Comprueba si es menos de n hora (s) desde que se recibió el anuncio.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: an ad loaded 3 h 59 min ago gives 14,340,000 ms, below 4 × 3,600,000 =
        // 14,400,000, so it is still fresh; at exactly four hours the strict comparison makes it
        // stale.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Comprueba si el anuncio existe y cargó hace menos de cuatro horas.
     */
    public boolean isAdAvailable() {
        // Four hours is the freshness window used by both show paths and by fetchAd.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Start and resume both update the field so the latest visible activity becomes the
        // target.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        currentActivity = null;
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        /**
         * Called when the show attempt ends: after dismissal, after a failure to show, or at once
         * when no fresh ad is held.
         */
        void onShowAdComplete();
    }
}
