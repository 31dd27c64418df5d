package com.allelix.santadub;

/**
 * Shared constants: clip count, lock table and the three in-app product ids used by Splash,
 * Preview and Tienda.
 */
public class VariablesGlobales {

    public static final int NUM_VIDEOS = 20;
    public static final int SONIDOS_LIBRES = 6;

    /**
     * 20 entries, one per clip in order, matching NUM_VIDEOS; read at indice - 1.
     */
    public static final boolean[] VIDEOS_BLOQUEADOS = {false,false,false,true,false,true,true,false,false,true,true,false,true,false,true,true,false,true,false,true};


    public static final String COMPRA_FULL = "com.allelix.santadub.full";
    public static final String COMPRA_NOADS = "com.allelix.santadub.noads";
    public static final String COMPRA_RECURSOS = "com.allelix.santadub.resources";

}
