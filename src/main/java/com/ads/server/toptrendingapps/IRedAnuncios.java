package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * One ad network of the chain that CommonAds walks. index is the network's place in the chain: a
 * network that can't serve hands the slot on with index+1.
 */
public interface IRedAnuncios {

    void inicializar(Context context, String banner_id, String interstitial_id, String app_id);

    void mostrarBanner(ViewGroup v, int index, String id);

    void cargarInterstitial(Activity activity);

    void mostrarInterstitial(int index, String id, boolean ignorarTiempo, Activity activity);
}
