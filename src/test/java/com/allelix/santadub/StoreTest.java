/*
 * Checks the store screen without a working billing connection: prices are shown, every buy button
 * stops with a toast and nothing counts as bought, while a recorded purchase counts only for its
 * own product.
 */
package com.allelix.santadub;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends AppTestBase {

    @Test
    public void storeShowsThePricesAndABuyDoesNotPassUnpaid() {
        start(Splash.class, new Intent());
        Tienda tienda = start(Tienda.class, new Intent());
        // The price label shows the full product's price as In_InappManager reports it.
        assertEquals(In_InappManager.getPrecio(VariablesGlobales.COMPRA_FULL, tienda), ((TextView) tienda.findViewById(R.id.tv_precio)).getText().toString());
        for (int boton : new int[]{R.id.tienda_comprar_full, R.id.tienda_comprar_noads, R.id.tienda_comprar_recursos}) {
            click(tienda, boton);
            // Each of the three buy buttons reports that billing isn't ready instead of granting
            // the product.
            assertEquals("InApp Manager not initialized.", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(In_InappManager.isComprado(VariablesGlobales.COMPRA_FULL, tienda));
        assertFalse(In_InappManager.isComprado(VariablesGlobales.COMPRA_NOADS, tienda));
        assertFalse(In_InappManager.isComprado(VariablesGlobales.COMPRA_RECURSOS, tienda));
        click(tienda, R.id.atras);
        assertTrue(tienda.isFinishing());
    }

    @Test
    public void aPurchaseCountsForItsOwnProductOnly() {
        comprado(VariablesGlobales.COMPRA_RECURSOS);
        Splash splash = start(Splash.class, new Intent());
        assertTrue(In_InappManager.isComprado(VariablesGlobales.COMPRA_RECURSOS, splash));
        assertFalse(In_InappManager.isComprado(VariablesGlobales.COMPRA_FULL, splash));
        // CommonAds' pro mode stays off when only the resources product is bought.
        assertFalse("resources alone keeps the ads", com.ads.server.toptrendingapps.CommonAds.getProMode());
    }
}
