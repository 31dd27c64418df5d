/*
 * Serves AdMob banners and interstitials as one network in a fallback chain driven by CommonAds.
 * When a load or show fails, each method passes the same slot on through CommonAds with index+1.
 * One of the inicializar methods has to run first, because it stores the context and ad unit ids
 * that the other methods read, and it starts the SDK. cargarInterstitial fills mInterstitialAd,
 * and mostrarInterstitial shows it. The field is cleared once the ad is shown, when a load fails,
 * or when consent changes. The consent flag, set through setNewConsent, decides in peticion
 * whether requests ask for non-personalized ads.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class ModuloAdmob implements IRedAnuncios{

    String app_id;
    Context context;
    /**
     * Starts false, so until setNewConsent runs, every request from a device in the EEA or of
     * unknown location carries the non-personalized extra.
     */
    boolean consent = false;
    String banner_id;
    String interstitial_id;
    String incentivado_id;
    /**
     * Holds the interstitial loaded by cargarInterstitial. Null means no ad is ready, and
     * mostrarInterstitial then moves on to the next network.
     */
    InterstitialAd mInterstitialAd;
    RewardedAd mIncentivadoAd;

    @Override
    public void inicializar(Context context, String banner_id, String interstitial_id, String app_id) {
        this.context = context;
        this.banner_id = banner_id;
        this.interstitial_id = interstitial_id;
        this.app_id = app_id;
        // The completion listener ignores the status, so no load waits for initialization to
        // finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    /**
     * Does the same as inicializar and also stores the rewarded unit id.
     */
    public void inicializarAct(Context context, String banner_id, String interstitial_id, String incentivado_id, String app_id) {
        this.context = context;
        this.banner_id = banner_id;
        this.interstitial_id = interstitial_id;
        this.incentivado_id = incentivado_id;
        this.app_id = app_id;
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    public void mostrarBanner(final ViewGroup v, final int index, final String id) {
        try {
            v.removeAllViews();
            AdView adView = new AdView(context);

            // Masks screenLayout down to its size bits. Large and xlarge screens get the smart
            // banner, which sizes itself to the screen width; all other screens get the standard
            // 320x50 banner.
            int screenSize =  context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                    screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                adView.setAdSize(AdSize.SMART_BANNER);
            } else {
                adView.setAdSize(AdSize.BANNER);
            }

            adView.setAdUnitId(banner_id);
            AdRequest adRequest;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Moves the chain forward on a load failure. For example, AdMob at index 0
                    // hands the container to whatever network is at index 1, keeping the same id.
                    CommonAds.mostrarSiguienteBanner(v, index+1, id);
                    Log.d("SDK_INFO", "Error al cargar el banner de admob, cargando el siguiente");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });

            v.setVisibility(View.VISIBLE);
            adRequest = peticion(context, consent);
            adView.loadAd(adRequest);
            // The container was emptied at the start of this method, so the banner ends up as its
            // first child. It is added while the request is still loading.
            v.addView(adView, 0);

        } catch (Exception e) {
            // Any exception while building or requesting the banner also advances the chain, so
            // the container is not left empty.
            e.printStackTrace();
            CommonAds.mostrarSiguienteBanner(v, index+1, id);
        }
    }

    @Override
    public void cargarInterstitial(final Activity c) {
        try {
            AdRequest adRequest = peticion(c, consent);

            InterstitialAd.load(c, interstitial_id, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Keeps the loaded ad so that mostrarInterstitial can show it later.
                    mInterstitialAd = interstitialAd;

                    try {
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clears the ad once it is on screen so the same ad is not shown
                                // twice. Nothing reloads here, so another cargarInterstitial call
                                // is needed before the next show.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                    } catch (Exception ignored) {}
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load leaves no ad, so the next mostrarInterstitial call skips to
                    // the next network.
                    mInterstitialAd = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The request for banners, interstitials and the app-open ad, under the given consent.
     */
    static AdRequest peticion(Context context, boolean consent) {
        AdRequest adRequest;
        // Only for devices in the EEA or of unknown location does consent change the request.
        // Without consent, the extra "npa"="1" goes to the AdMob adapter to ask for
        // non-personalized ads. Everywhere else a plain request is built.
        boolean permitido = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
        if (permitido) {
            if (consent) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    public void cargarIncentivado(Activity c) {

    }

    /**
     * Drops any ad loaded under the old consent and loads a new one with the new setting.
     */
    public void setNewConsent(boolean consent, Activity context) {
        this.consent = consent;
        Log.d("SDK_INFO", ""+consent);
        mInterstitialAd = null;
        cargarInterstitial(context);
    }



    @Override
    public void mostrarInterstitial(final int index, final String id, final boolean incentivado, final Activity context) {

        try {
            // The incentivado argument is not used here; it is only passed along the chain.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(context);
                Log.d("InterInter", "Mostrando Teoricamente");
            } else {
                Log.d("InterInter", "AdMob no cargado, cargando el siguiente");
                CommonAds.mostrarSiguienteInterestitial(index+1, id, incentivado, context);
            }

        } catch (Exception e) {
            // When show throws, the ad is discarded, a reload starts for later calls, and this
            // slot still passes to the next network.
            e.printStackTrace();
            mInterstitialAd = null;
            cargarInterstitial(context);
            Log.d("InterInter", "Error al cargar el interstitial de admob, cargando el siguiente");
            CommonAds.mostrarSiguienteInterestitial(index+1, id, incentivado, context);
        }

    }


    public void mostrarIncentivado(final int index, final String id, final Activity context, final AuxiliarIncentivado recompensa) {

    }
}
