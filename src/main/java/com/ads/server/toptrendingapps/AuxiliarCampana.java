package com.ads.server.toptrendingapps;

import java.util.ArrayList;

/**
 * One campaign of the campaign server, as ModuloNuestra.readJsonAppData reads it.
 */
public class AuxiliarCampana {

    String _id;
    int id_app;
    ArrayList<AuxiliarRecurso> recursos;

    public AuxiliarCampana(String _id, int id_app, String nombre, String user, String version_app, String plataforma, int objetivo, String activa,
                           ArrayList<String> paises, ArrayList<String> idiomas, ArrayList<String> categorias, ArrayList<AuxiliarRecurso> recursos) {
        this._id = _id;
        this.id_app = id_app;
        this.recursos = recursos;
    }

    public String get_id() {
        return _id;
    }

    public int getId_app() {
        return id_app;
    }

    /**
     * The pages of the resources of this type, in the campaign's order.
     */
    public ArrayList<String> getUrlsByType(String tipo) {
        ArrayList<String> urls = new ArrayList<>();
        for (AuxiliarRecurso r : recursos) if (r.tipo.equals(tipo)) urls.add(r.url);
        return urls;
    }

    /**
     * The ids of the resources of this type, in the same order as getUrlsByType.
     */
    public ArrayList<String> get_idByType(String tipo) {
        ArrayList<String> ids = new ArrayList<>();
        for (AuxiliarRecurso r : recursos) if (r.tipo.equals(tipo)) ids.add(r.id);
        return ids;
    }
}
