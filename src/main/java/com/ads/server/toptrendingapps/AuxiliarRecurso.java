package com.ads.server.toptrendingapps;

/**
 * One resource of a campaign: its id, the page it shows and its type ("Banner", "Interstitial").
 */
public class AuxiliarRecurso {

    String id;
    String url;
    String tipo;

    public AuxiliarRecurso(String id, String url, String tipo) {
        this.id = id;
        this.url = url;
        this.tipo = tipo;
    }
}
