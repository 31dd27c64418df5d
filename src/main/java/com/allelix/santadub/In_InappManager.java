/*
 * Wraps Google Play Billing behind static methods and runs two parallel pipelines: one
 * BillingClient for one-time products (INAPP) and one for subscriptions (SUBS). inicializar
 * connects both clients. When a setup succeeds, that client queries SKU details for the given IDs,
 * caches them, then queries owned purchases and notifies the matching ComprasListener. isComprado
 * and isSuscrito answer from the cached purchase lists once they exist. Until then they answer
 * from SharedPreferences flags keyed "producto_" or "sub_" plus the SKU, which the purchase
 * handlers and the checks also write. A test mode answers from a separate preferences file and
 * opens a reset dialog when the device is shaken.
 */
package com.allelix.santadub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class In_InappManager {

    /**
     * Callback the UI registers to refresh itself; actualizarInterfaz runs after a purchase
     * update, after owned purchases reload, and after a test-mode purchase.
     */
    public interface ComprasListener {
        public void actualizarInterfaz();
    }

    private static PurchasesUpdatedListener purchasesUpdatedListener;
    private static BillingClient billingClient;
    /**
     * SKU details from the last INAPP query; null until that callback arrives, and while null the
     * getters return "".
     */
    private static List<SkuDetails> skuDetailList;
    /**
     * Owned INAPP purchases from the last queryPurchasesAsync. While this is null, isComprado
     * falls back to the stored preference flags.
     */
    private static List<Purchase> listaCompras;
    /**
     * Static and only appended to, so product IDs passed to earlier inicializar calls stay in
     * every later details query.
     */
    private static List<String> skuList = new ArrayList<>();

    /**
     * Subscription counterparts of the five INAPP fields above, filled by billingClientSubs and
     * read by the *Sub methods.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListenerSubs;
    private static BillingClient billingClientSubs;
    private static List<SkuDetails> skuDetailListSubs;
    private static List<Purchase> listaComprasSubs;
    private static List<String> skuListSubs = new ArrayList<>();


    /**
     * Notified for INAPP events; clSubs is notified for subscription events instead.
     */
    private static ComprasListener cl;
    private static ComprasListener clSubs;
    /**
     * Real-mode flags live in the "In_InappManager" file and test-mode flags in
     * "In_InappManager_test"; mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences sp;
    private static SharedPreferences sp_test;
    /**
     * Replaced by whichever activity was last passed to a public method; the shake dialog and its
     * toast use it.
     */
    private static Activity activity;
    /**
     * Shared by both clients: set true when either setup succeeds and false when either
     * disconnects.
     */
    private static boolean inicializado = false;
    /**
     * Set only by inicializarModoTest and never cleared, so once on it stays on for the process.
     */
    private static boolean modoTest = false;

    /**
     * The activity is stored before the early return, so a repeat call still retargets the dialog.
     * The return itself keeps a repeat call from registering another sensor listener. After that,
     * normal billing initialization still runs; the public methods simply ignore its results while
     * modoTest is set.
     */
    public static void inicializarModoTest(Activity act, String[] productos,String[] suscripciones) {
        activity = act;
        if (inicializado) {return;}
        modoTest = true;
        sp_test = act.getSharedPreferences("In_InappManager_test", 0);
        mostrarDialogoTest(act);
        inicializar(act, productos,suscripciones);
    }

    /**
     * Shake-detection state: _lastUpdate is the time in ms of the last reading that was processed,
     * last_* hold that reading, and sacudidas counts recent fast readings.
     */
    private static long _lastUpdate = 0;
    private static SensorManager sensorManager;
    private static float x = 0.0f;
    private static float y = 0.0f;
    private static float z = 0.0f;
    private static float last_x = 0.0f;
    private static float last_y = 0.0f;
    private static float last_z = 0.0f;
    private static int sacudidas = 0;

    // Varias sacudidas seguidas del dispositivo abren el menú de compras de prueba
    private static void mostrarDialogoTest(Activity act) {

        // Readings come from the magnetic-field sensor at the game delivery rate, and the listener
        // is never unregistered.
        sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(new SensorEventListener() {
                                           @Override
                                           public void onSensorChanged(SensorEvent event) {
                                               Sensor mySensor = event.sensor;

                                               if (mySensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                                                   long curTime = System.currentTimeMillis();
                                                   // Throttles processing to readings more than 100 ms
                                                   // apart, so diffTime is always above 100. On the
                                                   // first reading _lastUpdate is 0, which makes
                                                   // diffTime huge and speed near zero.
                                                   if ((curTime - _lastUpdate) > 100) {
                                                       long diffTime = (curTime - _lastUpdate);
                                                       _lastUpdate = curTime;

                                                       x = event.values[0];
                                                       y = event.values[1];
                                                       z = event.values[2];

                                                       // Example: if the axis sums differ by 10 units over
                                                       // 110 ms, speed is 10/110*10000 ≈ 909, which is
                                                       // above 800 and counts as a shake. A difference of 8
                                                       // units over 110 ms gives ≈ 727, which does not.
                                                       float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                                                       // Each fast reading adds one, and each slow reading
                                                       // removes one but never goes below zero. The fifth
                                                       // net fast reading opens the dialog.
                                                       if (speed > 800) {
                                                           sacudidas++;
                                                           if (sacudidas > 4) {
                                                               // Resetting to -3 rather than 0 means at least eight
                                                               // more fast readings are needed before the dialog
                                                               // can open again, since slow readings don't raise a
                                                               // negative count.
                                                               sacudidas = -3;
                                                               // Uses the stored activity rather than act, so the
                                                               // dialog attaches to the activity most recently
                                                               // handed to any public method.
                                                               AlertDialog.Builder builder = new AlertDialog.Builder(In_InappManager.activity,R.style.SplashTheme);
                                                               builder.setMessage("COMPRAS EN MODO TEST")
                                                                       .setPositiveButton("RESETEAR COMPRAS", new DialogInterface.OnClickListener() {
                                                                           public void onClick(DialogInterface dialog, int id) {
                                                                               // Clearing the test file wipes every test purchase
                                                                               // and subscription flag at once; real-mode flags in
                                                                               // sp are untouched.
                                                                               sp_test.edit().clear().commit();
                                                                               Toast.makeText(In_InappManager.activity, "Compras reseteadas, reinicia la app.", Toast.LENGTH_LONG).show();
                                                                           }
                                                                       })
                                                                       .setNegativeButton("CERRAR MENÚ", new DialogInterface.OnClickListener() {
                                                                           public void onClick(DialogInterface dialog, int id) { }
                                                                       });
                                                               AlertDialog dialog = builder.create();
                                                               // Any exception from showing the dialog is swallowed
                                                               // so the sensor callback keeps running.
                                                               try{dialog.show();}catch (Exception e){}


                                                           }
                                                       }else if(sacudidas > 0){sacudidas--;}

                                                       // Only readings that pass the 100 ms throttle become
                                                       // the new baseline.
                                                       last_x = x;
                                                       last_y = y;
                                                       last_z = z;
                                                   }
                                               }
                                           }

                                           @Override
                                           public void onAccuracyChanged(Sensor sensor, int accuracy) {
                                           }
                                       },
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);


    }

    /**
     * Builds and connects the INAPP and SUBS clients, each in its own try block so a failure in
     * one still lets the other start. Both connections and queries complete asynchronously. Until
     * their callbacks arrive, getters return "", purchase checks use stored flags, and comprar and
     * suscribirse refuse to run.
     */
    public static void inicializar(final Activity act, final String[] productos,final String[] suscripciones) {
        activity = act;


        try {
            sp = act.getSharedPreferences("In_InappManager", 0);
            // On an OK result with a non-null list, the listener shows a restart toast, notifies
            // cl, and then records and acknowledges each purchase. The listener is notified before
            // handlePurchase writes the flags.
            purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,  List<Purchase> purchases) {
                    int responseCode = billingResult.getResponseCode();

                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        try {
                            // Compares the first two letters of the lowercased display language
                            // with "es". A name shorter than two characters throws, the empty
                            // catch absorbs it, and no toast is shown.
                            if(Locale.getDefault().getDisplayLanguage().substring(0,2).toLowerCase().equals("es")){
                                Toast.makeText(act, "Por favor, reinicia la aplicación finalizar la compra.", Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(act, "Please restart the app to complete your purchase.", Toast.LENGTH_LONG).show();
                            }

                        }catch (Exception e){}
                        if(cl!=null){
                            cl.actualizarInterfaz();
                        }
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                }
            };
            // Play Billing requires enablePendingPurchases before build; the listener receives
            // results of flows started with launchBillingFlow on this client.
            billingClient = BillingClient.newBuilder(act)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // Clears the shared flag, so comprar and suscribirse refuse to run until a
                    // setup succeeds again; this class starts connections only from inicializar.
                    inicializado = false;
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        inicializado = true;
                        // Adds each new ID once; duplicates already in the static list are
                        // skipped.
                        for (int i = 0;i<productos.length;i++) {
                            if (skuList.contains(productos[i]) == false) {
                                skuList.add(productos[i]);
                            }
                        }
                        // Productos que vamos a consultar
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
                                // Whatever list the callback delivers replaces the cache, and then
                                // owned purchases are reloaded so the checks can switch from
                                // stored flags to live data.
                                skuDetailList = skuDetailsList;
                                recargarCompras();
                            }
                        });
                    }

                }
            });
        }catch(Exception e){
            // Reports a failure while building or connecting the INAPP client; the SUBS setup
            // below still runs.
            Toast.makeText(act, "InAppManager Error 1 => inicializar()", Toast.LENGTH_LONG).show();
        }

        try {
            // Mirrors the INAPP pipeline with SUBS-typed queries, clSubs notification and
            // handleSubs for each purchase.
            purchasesUpdatedListenerSubs = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,  List<Purchase> purchases) {
                    int responseCode = billingResult.getResponseCode();

                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        try {
                            if(Locale.getDefault().getDisplayLanguage().substring(0,2).toLowerCase().equals("es")){
                                Toast.makeText(act, "Por favor, reinicia la aplicación finalizar la compra.", Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(act, "Please restart the app to complete your purchase.", Toast.LENGTH_LONG).show();
                            }

                        }catch (Exception e){}
                        if(clSubs!=null){
                            clSubs.actualizarInterfaz();
                        }
                        for (Purchase purchase : purchases) {
                            handleSubs(purchase);
                        }
                    }
                }
            };
            billingClientSubs = BillingClient.newBuilder(act)
                    .setListener(purchasesUpdatedListenerSubs)
                    .enablePendingPurchases()
                    .build();

            billingClientSubs.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    inicializado = false;
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        inicializado = true;
                        for (int i = 0;i<suscripciones.length;i++) {
                            if (skuListSubs.contains(suscripciones[i]) == false) {
                                skuListSubs.add(suscripciones[i]);
                            }
                        }
                        // Productos que vamos a consultar
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuListSubs).setType(BillingClient.SkuType.SUBS);

                        billingClientSubs.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
                                skuDetailListSubs = skuDetailsList;
                                recargarSuscripciones();
                            }
                        });
                    }

                }
            });
        }catch(Exception e){
            Toast.makeText(act, "InAppManager Error 2 => inicializar()", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only one listener is kept; a listener set after the reload callback has fired gets nothing
     * until the next event.
     */
    public static void setComprasListener(ComprasListener comprasListener) {
        cl = comprasListener;
    }
    public static void setSubsListener(ComprasListener comprasListener) {
        clSubs = comprasListener;
    }

    /**
     * Acts only on PURCHASED state, so pending purchases are skipped. It writes "producto_"+sku =
     * true for every SKU in the purchase. If writing the flags fails, acknowledgement is still
     * attempted. Unacknowledged purchases are acknowledged through billingClient, and the result
     * is only logged.
     */
    private static void handlePurchase(Purchase purchase) {
        try {
            Log.d("", "InAppController aaa: handlePurchase() purchase =>" + purchase.toString());
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                try{
                    SharedPreferences.Editor sedit = sp.edit();
                    for (String sku : purchase.getSkus()) {
                        sedit.putBoolean("producto_" + sku, true);
                    }
                    sedit.commit();
                }catch (Exception e){}

                Log.d("", "InAppController aaa: handlePurchase() PURCHASED");
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.v("TAG_INAPP", "response code: " + responseCode);
                        Log.v("TAG_INAPP", "debugMessage : " + debugMessage);
                    });
                }
            }
        }catch (Exception e) {
            Log.e("", "InAppController aaa: handlePurchase() exception =>" + e.toString());
        }
    }

    /**
     * Same as handlePurchase, but writes "sub_" keys into the same real-mode file sp and
     * acknowledges through billingClientSubs.
     */
    private static void handleSubs(Purchase purchase) {
        try {
            Log.d("", "InAppController aaa: handlePurchase() purchase =>" + purchase.toString());
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                try{
                    SharedPreferences.Editor sedit = sp.edit();
                    for (String sku : purchase.getSkus()) {
                        sedit.putBoolean("sub_" + sku, true);
                    }
                    sedit.commit();
                }catch (Exception e){}

                Log.d("", "InAppController aaa: handlePurchase() PURCHASED");
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClientSubs.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.v("TAG_INAPP", "response code: " + responseCode);
                        Log.v("TAG_INAPP", "debugMessage : " + debugMessage);
                    });
                }
            }
        }catch (Exception e) {
            Log.e("", "InAppController aaa: handlePurchase() exception =>" + e.toString());
        }
    }

    /**
     * Does nothing before inicializar has built the client. The callback replaces listaCompras
     * with the delivered list and notifies cl; once that list is non-null, isComprado stops
     * reading stored flags.
     */
    private static void recargarCompras(){
        if(billingClient==null){return;}
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                listaCompras = purchases;
                if(cl!=null){
                    cl.actualizarInterfaz();
                }
            }
        });
    }

    private static void recargarSuscripciones(){
        if(billingClientSubs==null){return;}
        billingClientSubs.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                listaComprasSubs = purchases;
                if(clSubs!=null){
                    clSubs.actualizarInterfaz();
                }
            }
        });
    }

    /**
     * Test mode reads only the test file. Otherwise, before the purchase list loads, the stored
     * flag decides; after it loads, the list decides, and a match is also persisted. Example: with
     * one purchase whose SKUs are ["premium"], isComprado("premium") returns true and stores
     * producto_premium, while isComprado("extra") returns false even if producto_extra was stored
     * earlier. Any exception yields false.
     */
    public static boolean isComprado(String skuid, Activity act) {
        activity = act;
        if (modoTest) {
            if(sp_test==null){sp_test = act.getSharedPreferences("In_InappManager_test", 0);}
            return sp_test.getBoolean("producto_" + skuid, false);
        }
        try {
            if (listaCompras == null) {
                if(sp==null){sp = act.getSharedPreferences("In_InappManager", 0);}
                return sp.getBoolean("producto_" + skuid, false);
            } else {
                for (int i=0;i<listaCompras.size();i++) {
                    List<String> l = listaCompras.get(i).getSkus();
                    for (int ii=0;ii<l.size();ii++) {
                        if(l.get(ii).equals(skuid)){
                            SharedPreferences.Editor sedit = sp.edit();
                            sedit.putBoolean("producto_"+skuid, true);
                            sedit.commit();
                            return true;
                        }
                    }
                }
                return false;
            }
        }catch(Exception e){return false;}
    }

    /**
     * Same lookup as isComprado over listaComprasSubs and "sub_" keys; both methods share the
     * real-mode file sp.
     */
    public static boolean isSuscrito(String skuid, Activity act) {
        activity = act;
        if (modoTest) {
            if(sp_test==null){sp_test = act.getSharedPreferences("In_InappManager_test", 0);}
            return sp_test.getBoolean("sub_" + skuid, false);
        }
        try {
            if (listaComprasSubs == null) {
                if(sp==null){sp = act.getSharedPreferences("In_InappManager", 0);}
                return sp.getBoolean("sub_" + skuid, false);
            } else {
                for (int i=0;i<listaComprasSubs.size();i++) {
                    List<String> l = listaComprasSubs.get(i).getSkus();
                    for (int ii=0;ii<l.size();ii++) {
                        if(l.get(ii).equals(skuid)){
                            SharedPreferences.Editor sedit = sp.edit();
                            sedit.putBoolean("sub_"+skuid, true);
                            sedit.commit();
                            return true;
                        }
                    }
                }
                return false;
            }
        }catch(Exception e){return false;}
    }

    /**
     * Test mode returns a fixed label based on the test flag. Otherwise it returns the
     * store-formatted price of the matching cached detail, or "" if details haven't loaded or the
     * ID wasn't queried.
     */
    public static String getPrecio(String skuid, Activity act) {
        activity = act;
        if(modoTest){
            if(isComprado(skuid,act)){return "Comprado!";}else{return "Gratis!";}
        }
        if (skuDetailList == null) {return "";}
        for (int i=0;i<skuDetailList.size();i++) {
            if(skuDetailList.get(i).getSku().equals(skuid)){
                return skuDetailList.get(i).getPrice();
            }
        }
        return "";
    }

    /**
     * Subscription version of getPrecio; its test-mode label comes from isSuscrito.
     */
    public static String getPrecioSub(String skuid, Activity act) {
        activity = act;
        if(modoTest){
            if(isSuscrito(skuid,act)){return "Suscrito!";}else{return "Gratis!";}
        }
        if (skuDetailListSubs == null) {return "";}
        for (int i=0;i<skuDetailListSubs.size();i++) {
            if(skuDetailListSubs.get(i).getSku().equals(skuid)){
                return skuDetailListSubs.get(i).getPrice();
            }
        }
        return "";
    }

    /**
     * Returns the text before the first "(" of the store title. For example, "Remove ads (My App)"
     * becomes "Remove ads " with the trailing space kept; a title without "(" comes back whole.
     * Unlike the price getters, it takes no activity and leaves the stored one alone.
     */
    public static String getTitulo(String skuid) {
        if(modoTest){return "Título "+skuid;}
        if (skuDetailList == null) {return "";}
        for (int i=0;i<skuDetailList.size();i++) {
            if(skuDetailList.get(i).getSku().equals(skuid)){
                return skuDetailList.get(i).getTitle().split("\\(")[0];
            }
        }
        return "";
    }

    /**
     * Subscription version of getTitulo, with the same cut at the first "(".
     */
    public static String getTituloSub(String skuid) {
        if(modoTest){return "Título "+skuid;}
        if (skuDetailListSubs == null) {return "";}
        for (int i=0;i<skuDetailListSubs.size();i++) {
            if(skuDetailListSubs.get(i).getSku().equals(skuid)){
                return skuDetailListSubs.get(i).getTitle().split("\\(")[0];
            }
        }
        return "";
    }

    /**
     * Returns the store description of the matching cached detail, a placeholder in test mode, or
     * "" when nothing matches.
     */
    public static String getString(String skuid) {
        if(modoTest){return "Descripción "+skuid;}
        if (skuDetailList == null) {return "";}
        for (int i=0;i<skuDetailList.size();i++) {
            if(skuDetailList.get(i).getSku().equals(skuid)){
                return skuDetailList.get(i).getDescription();
            }
        }
        return "";
    }

    /**
     * Subscription version of getString.
     */
    public static String getStringSub(String skuid) {
        if(modoTest){return "Descripción "+skuid;}
        if (skuDetailListSubs == null) {return "";}
        for (int i=0;i<skuDetailListSubs.size();i++) {
            if(skuDetailListSubs.get(i).getSku().equals(skuid)){
                return skuDetailListSubs.get(i).getDescription();
            }
        }
        return "";
    }

    /**
     * In test mode, marks the product as owned in the test file, shows a toast and notifies cl
     * without touching billing. Otherwise it needs a successful setup and an item that isComprado
     * reports as not owned. It then finds the cached detail (the last match in the list wins) and
     * launches the purchase flow. The outcome arrives later through purchasesUpdatedListener.
     */
    public static void comprar(Activity act, String skuid) {
        activity = act;
        if (modoTest) {
            if(sp_test==null){sp_test = act.getSharedPreferences("In_InappManager_test", 0);}
            SharedPreferences.Editor sedit = sp_test.edit();
            sedit.putBoolean("producto_"+skuid, true);
            sedit.commit();
            Toast.makeText(act, "Producto comprado en MODO TEST", Toast.LENGTH_LONG).show();
            if(cl!=null){
                cl.actualizarInterfaz();
            }
            return;
        }
        try {
            if (inicializado == false) {
                Toast.makeText(act, "InApp Manager not initialized.", Toast.LENGTH_LONG).show();
                return;
            }

            if (isComprado(skuid, act)) {
                Toast.makeText(act, "Product already bought", Toast.LENGTH_LONG).show();
                return;
            }else{
                if(modoTest){return;}
            }

            SkuDetails sku = null;
            // If details haven't arrived, skuDetailList is null and this loop throws; the catch
            // below turns that into the error toast.
            for (int i = 0; i < skuDetailList.size(); i++) {
                SkuDetails sk = skuDetailList.get(i);
                if (sk.getSku().equals(skuid)) {
                    sku = sk;
                }
            }

            if (sku == null) {
                Toast.makeText(act, "Invalid product ID", Toast.LENGTH_LONG).show();
                return;
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();

            BillingResult responseCode = billingClient.launchBillingFlow(act, billingFlowParams);
            responseCode.getResponseCode();
        }catch(Exception e){
            Toast.makeText(act, "InAppManager Error 2=> comprar()", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Subscription version of comprar, using the "sub_" test key, isSuscrito, skuDetailListSubs
     * and billingClientSubs. In test mode clSubs is notified before the toast, and the error toast
     * text is the same as in comprar.
     */
    public static void suscribirse(Activity act, String skuid) {
        activity = act;
        if (modoTest) {
            if(sp_test==null){sp_test = act.getSharedPreferences("In_InappManager_test", 0);}
            SharedPreferences.Editor sedit = sp_test.edit();
            sedit.putBoolean("sub_"+skuid, true);
            sedit.commit();
            if(clSubs!=null){
                clSubs.actualizarInterfaz();
            }
            Toast.makeText(act, "Suscrito en MODO TEST", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if (inicializado == false) {
                Toast.makeText(act, "InApp Manager not initialized.", Toast.LENGTH_LONG).show();
                return;
            }

            if (isSuscrito(skuid, act)) {
                Toast.makeText(act, "Product already bought", Toast.LENGTH_LONG).show();
                return;
            }

            SkuDetails sku = null;
            // As in comprar, a null skuDetailListSubs throws here and ends in the error toast.
            for (int i = 0; i < skuDetailListSubs.size(); i++) {
                SkuDetails sk = skuDetailListSubs.get(i);
                if (sk.getSku().equals(skuid)) {
                    sku = sk;
                }
            }

            if (sku == null) {
                Toast.makeText(act, "Invalid product ID", Toast.LENGTH_LONG).show();
                return;
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();

            BillingResult responseCode = billingClientSubs.launchBillingFlow(act, billingFlowParams);
            responseCode.getResponseCode();
        }catch(Exception e){
            Toast.makeText(act, "InAppManager Error 2=> comprar()", Toast.LENGTH_LONG).show();
        }
    }
}
