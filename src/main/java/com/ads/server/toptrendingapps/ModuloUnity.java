/*
 * Serves Unity Ads banners and interstitials as one network in the CommonAds fallback chain.
 * inicializarAct starts the SDK and stores the activity used to build banners. The static flags
 * isReady, interListo and bannerListo record SDK and ad readiness and are shared by every
 * instance. A banner is built only after its container's first layout, so it can match the
 * container's size; a failed banner load goes through unityBannerListener to the next network.
 * cargarInterstitial loads an ad and records the result in interListo. mostrarInterstitial shows
 * that ad only when the SDK is initialized, an ad is loaded and CommonAds reports that enough time
 * has passed; otherwise it passes the slot on. On Android 10 and later, a show that throws is
 * retried on the activity's next resume.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class ModuloUnity implements IRedAnuncios {

    /**
     * Passed to UnityAds.initialize as the test-mode flag. inicializar resets it to false.
     */
    boolean test;
    /**
     * The activity used to build BannerViews, and the fallback when cargarInterstitial or
     * cargarIncentivado receive null. Each mostrarInterstitial call replaces it with the current
     * activity.
     */
    Activity activityUnity;

    /**
     * Set by the initialization listener in inicializarAct. Being static, the value is shared
     * across instances.
     */
    static boolean isReady = false;

    String app_id;
    Context context;
    String banner_id;
    String id_banner;
    String interstitial_id;
    String id_interstitial;
    String id_incentivado;
    BannerView bannerView;
    String incentivado_id;
    /**
     * The lifecycle callback that is registered when a show throws on API 29+. It is unregistered
     * after it shows the ad or when a show fails.
     */
    Application.ActivityLifecycleCallbacks callback;
    int iUnity;
    String idUnity;
    AuxiliarIncentivado recompensa_incentivado;
    int siguiente_incentivado;
    int siguiente_interstitial;

    //Lógica de los nuevos banner
    int siguiente_banner;
    /**
     * The container from the latest mostrarBanner call. UnityBannerListener reports to this field,
     * so a newer call redirects the failure handling of an earlier banner.
     */
    ViewGroup viewActual;

    /**
     * Static, so these readiness flags are shared by all instances and survive across calls.
     */
    static boolean bannerListo = false;
    static boolean interListo = false;
    static boolean incentivadoListo = false;

    boolean ignorarTiempo;

    /**
     * Only stores the ids and turns test mode off. It neither starts the SDK nor sets
     * activityUnity; inicializarAct does both.
     */
    @Override
    public void inicializar(Context context, String banner_id, String interstitial_id, String app_id) {
        this.context = context;
        this.banner_id = banner_id;
        this.interstitial_id = interstitial_id;
        this.app_id = app_id;

        test = false;
    }

    public void inicializarAct(Context context, String banner_id, String interstitial_id, String incentivado_id, String app_id, Activity activityUnity, boolean test) {
        this.context = context;
        this.banner_id = banner_id;
        this.interstitial_id = interstitial_id;

        this.incentivado_id = incentivado_id;
        this.app_id = app_id;
        this.test = test;
        this.activityUnity = activityUnity;

        UnityAds.initialize(activityUnity, app_id, test, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                isReady = true;
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                isReady = false;
                Log.d("SDK_INFO", "Unity: Error al inicializar: "+message);
            }
        });
    }

    @Override
    public void mostrarBanner(final ViewGroup v, final int siguiente_banner, final String id_banner) {
        viewActual = v;
        v.removeAllViews();
        v.setVisibility(View.VISIBLE);

        // Stored in fields because unityBannerListener reads them to work out which network comes
        // next.
        this.siguiente_banner = siguiente_banner;
        this.id_banner = id_banner;

        Log.d("SDK_INFO_UNITY", "v.getWidth(), v.getHeight() "+ v.getWidth()+", "+v.getHeight());

        // Width and height are usually 0 before layout, so the banner is built in the first layout
        // pass. The listener removes itself so that the banner is built only once per call.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // For example, a container of 720x100 px at density 2.0 gives a 360x50 banner. The
                // int cast drops any fraction.
                int width = v.getWidth();
                int height = v.getHeight();

                // activityUnity must already be set, either by inicializarAct or by an earlier
                // mostrarInterstitial. The banner size matches the container's measured size,
                // given in dp as UnityBannerSize takes it.
                float densidad = v.getResources().getDisplayMetrics().density;
                bannerView = new BannerView(activityUnity, banner_id, new UnityBannerSize((int) (width / densidad), (int) (height / densidad)));
                // Set the listener for banner lifecycle events:
                bannerView.setListener(new BannerView.IListener() {
                    @Override
                    public void onBannerLoaded(BannerView bannerView) {
                        try {
                            // The loaded banner goes straight into v. Its layout params are set to
                            // fill the container only for FrameLayout and LinearLayout; for any
                            // other container the params given by addView stay.
                            bannerListo = true;

                            v.addView(bannerView);

                            if (v instanceof FrameLayout) {
                                bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            }
                            if (v instanceof LinearLayout) {
                                bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            }

                        } catch (Exception e) {
                            ((UnityBannerListener)unityBannerListener).setMostrarSiguiente(true);
                        }
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                        // This listener marks the banner not ready, sets the flag on
                        // unityBannerListener and hands the failure on to it, which gives the
                        // container to the next network.
                        bannerListo = false;
                        ((UnityBannerListener)unityBannerListener).setMostrarSiguiente(true);
                        unityBannerListener.onBannerFailedToLoad(bannerView, bannerErrorInfo);
                    }

                    @Override
                    public void onBannerClick(BannerView bannerView) {
                    }

                    @Override
                    public void onBannerLeftApplication(BannerView bannerView) {

                    }
                });
                // Starts the request. The result arrives in the inline listener above.
                bannerView.load();
            }
        });

    }

    /**
     * A listener shared by every banner request. Its failure path destroys the failed view and
     * advances the chain, using the index, id and container stored by the latest mostrarBanner.
     */
    final BannerView.IListener unityBannerListener = new UnityBannerListener();

    private class UnityBannerListener implements BannerView.IListener {

        boolean mostrarSiguiente = true;

        public void setMostrarSiguiente(boolean mostrarSiguiente){
            this.mostrarSiguiente = mostrarSiguiente;
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            Log.d("SDK_INFO", "asd-asd-banner unity");
            mostrarSiguiente = true;
            if (viewActual != null) {
                viewActual.removeAllViews();
            }

            // Wraps the banner in a FrameLayout that fills viewActual, with the banner filling
            // that wrapper.
            FrameLayout vw = new FrameLayout(context);
            vw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            vw.addView(bannerView);
            viewActual.addView(vw);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            // Destroys the failed view, then gives the same container to the network at
            // siguiente_banner+1.
            bannerView.destroy();
            Log.d("SDK_INFO", bannerErrorInfo + "    asd");
            Log.d("SDK_INFO", "Error al cargar el banner de unity("+siguiente_banner+"), cargando el siguiente ("+id_banner+")");
            Log.d("unity-banner","Error al cargar el banner de unity("+siguiente_banner+"), cargando el siguiente ("+id_banner+")");

            CommonAds.mostrarSiguienteBanner(viewActual, siguiente_banner+1, id_banner);

        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            // Destroys the banner when a click takes the user out of the app.
            bannerView.destroy();
        }

    };



    @Override
    public void cargarInterstitial(Activity c_light) {
        Log.d("SDK_INFO_UNITY", "Cargando");
        // Falls back to the stored activity when null is passed, as can happen from callbacks that
        // hold no activity.
        Activity c = (c_light == null) ? activityUnity : c_light;
        // Initializes with the stored app_id and test flag before each load.
        UnityAds.initialize(c, app_id, test);
        UnityAds.load(interstitial_id, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                // interListo is the only record of a loaded interstitial. mostrarInterstitial
                // checks it before showing.
                interListo = true;

            }

            @Override
            public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                interListo = false;

            }
        });
    }

    /**
     * Only initializes the SDK with a non-null activity; it loads no rewarded ad.
     */
    public void cargarIncentivado(Activity c) {
        Activity c_light = (c == null) ? activityUnity : c;
        UnityAds.initialize(c_light, app_id, test);
    }

    @Override
    public void mostrarInterstitial(final int i, final String id, final boolean ignorarTiempo, final Activity c_light) {
        Log.d("SDK_INFO_INTERSTITIAL","UnityAds.isReady (interstitial_id) "+interListo);
        Log.d("SDK_INFO_INTERSTITIAL","interstitial_id "+interstitial_id);

        // Records the position in the chain and updates activityUnity to the current activity, so
        // that later banners and null-activity loads use it.
        iUnity = i;
        idUnity = id;
        activityUnity = c_light;
        try {
            // Both the SDK and a loaded ad are required. Otherwise the slot goes to the network at
            // i+1.
            if (UnityAds.isInitialized() && interListo) {
                try {
                    // If CommonAds says too little time has passed, nothing is shown and the chain
                    // does not advance.
                    if (CommonAds.tiempoCompletado()) {
                        // This show uses up the loaded ad, whether or not it succeeds.
                        interListo = false;
                        UnityAds.show(c_light, interstitial_id, new IUnityAdsShowListener() {
                            @Override
                            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                                Log.d("SDK_INFO_INTERSTITIAL", "FALLO AL MOSTRAR INTER DE UNITY: " + s1);
                                // Any callback from an earlier deferred show is removed only on
                                // API 29+, because that is the only case in which one gets
                                // registered.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    if (callback != null) {
                                        c_light.unregisterActivityLifecycleCallbacks(callback);
                                    }
                                }
                                // Reloads after a failed show so a later call can find an ad
                                // ready, and passes this slot to the next network.
                                cargarInterstitial(c_light);
                                CommonAds.mostrarSiguienteInterestitial(i + 1, id, ignorarTiempo, c_light);
                            }

                            @Override
                            public void onUnityAdsShowStart(String s) {
                                Log.d("SDK_INFO_INTERSTITIAL", "UNITY INTER SHOW START > " + s);

                                // Records the show time in CommonAds so that later
                                // tiempoCompletado checks count from it.
                                CommonAds.setAnuncioMostradoAhora();
                                CommonAds.setLastTime();
                            }

                            @Override
                            public void onUnityAdsShowClick(String s) {

                            }

                            @Override
                            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                                Log.d("SDK_INFO_INTERSTITIAL", "UNITY INTER SHOW COMPLETE > " + s);
                                // Reloads once the ad ends so that the next call finds an ad
                                // ready.
                                cargarInterstitial(c_light);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("SDK_INFO_UNITY_INTER", "Error al mostrar: " + e.toString());

                    // Activity.registerActivityLifecycleCallbacks exists from API 29. There the
                    // show is deferred to this activity's next resume; older versions skip
                    // straight to the next network.
                    if (Build.VERSION.SDK_INT >= 29) {
                        Log.d("SDK_INFO_UNITY_INTER", "Se programa para mostrar cunado la activity esté lista.");
                        callback = new Application.ActivityLifecycleCallbacks() {
                            @Override
                            public void onActivityResumed(final Activity c_light2) {
                                // This path does not check interListo. It retries the show on
                                // every resume until the time check passes.
                                if (CommonAds.tiempoCompletado()) {
                                    UnityAds.show(c_light2, interstitial_id, new IUnityAdsShowListener() {
                                        @Override
                                        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                                            Log.d("SDK_INFO_INTERSTITIAL", "FALLO AL MOSTRAR INTER DE UNITY: " + s1);
                                            if (callback != null) {
                                                c_light2.unregisterActivityLifecycleCallbacks(callback);
                                            }
                                            cargarInterstitial(c_light2);
                                        }

                                        @Override
                                        public void onUnityAdsShowStart(String s) {
                                            CommonAds.setAnuncioMostradoAhora();
                                            CommonAds.setLastTime();
                                            Log.d("SDK_INFO_UNITY_INTER", "UNITY INTER SHOW START > " + s);
                                        }

                                        @Override
                                        public void onUnityAdsShowClick(String s) {

                                        }

                                        @Override
                                        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                                            Log.d("SDK_INFO_UNITY_INTER", "UNITY INTER SHOW COMPLETE > " + s);
                                            cargarInterstitial(c_light2);
                                        }
                                    });
                                    Log.d("SDK_INFO_INTERSTITIAL", "SHOW");
                                    // Unregisters right after the show call, so a successful time
                                    // check shows the ad at most once from this callback.
                                    if (callback != null) {
                                        c_light2.unregisterActivityLifecycleCallbacks(callback);
                                    }
                                }
                            }

                            @Override
                            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                            }

                            @Override
                            public void onActivityStarted(Activity activity) {

                            }

                            @Override
                            public void onActivityPaused(Activity activity) {

                            }

                            @Override
                            public void onActivityStopped(Activity activity) {

                            }

                            @Override
                            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {

                            }
                        };

                        c_light.registerActivityLifecycleCallbacks(callback);
                    } else {
                        Log.d("SDK_INFO_UNITY_INTER", "No se puede cargar Unity, saltamos al siguiente");
                        CommonAds.mostrarSiguienteInterestitial(i + 1, id, ignorarTiempo, c_light);
                    }
                }
            } else {
                Log.d("SDK_INFO_UNITY_INTER", "Not ready");
                CommonAds.mostrarSiguienteInterestitial(i + 1, id, ignorarTiempo, c_light);
            }
        } catch (Exception e) {
            // Any other exception reloads an ad for later calls and passes this slot to the next
            // network.
            cargarInterstitial(c_light);
            CommonAds.mostrarSiguienteInterestitial(i+1, id, ignorarTiempo, c_light);
        }
    }




    public void mostrarIncentivado(int i, String id, final Activity c_light, final AuxiliarIncentivado recompensa) {

    }
}
