package com.ads.server.toptrendingapps;

import java.util.ArrayList;

/**
 * This app as the campaign server knows it: its id, version and categories. Each ad placement
 * (block) is named by its type and the id the screen passes, e.g. "Banner_1".
 */
public class AuxiliarApp {

    int id;
    String version;
    ArrayList<String> categorias;

    public AuxiliarApp(int id, String version, ArrayList<String> categorias) {
        this.id = id;
        this.version = version;
        this.categorias = categorias;
    }

    public ArrayList<String> getCategories() {
        return categorias;
    }

    public String getIdUbicacion(String tipo, String id) {
        return tipo + "_" + id;
    }

    public int getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }
}
