/*
 * Serves the ad network's own banners and interstitials. It downloads a campaign list for the
 * device's country, language and app categories, rotates through the campaigns with two counters,
 * and reports each impression and banner click to an analytics endpoint as a GET request.
 * inicializarAct must run first: it sets the activity used by the banner WebView, by masApps and
 * by the banner reports, and it starts the asynchronous download that fills campanasNuestras.
 * Until that list arrives, or when the download fails or the list is empty, each ad falls back to
 * a fixed default page. The impression tasks advance the rotation counters on the main thread
 * after their report, so the next ad shown uses the next campaign.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

public class ModuloNuestra implements IRedAnuncios
{
    /**
     * Placeholders only: both initializers overwrite them with the upper-cased default language
     * and configuration country, such as "ES" and "MX". These values go into the campaign query
     * and into every report.
     */
    String languageCode = "EN";
    String countryCode = "US";
    ArrayList<String> categorias = new ArrayList<String>();
    Activity activity;
    Context context;
    ViewGroup viewActual;
    /**
     * Size of the last banner or interstitial requested. mostrarBanner keeps it so that the retry
     * from esperarAInicializacion can replay the same call.
     */
    int siguiente = 0;
    /**
     * Rotation counter for interstitials and any other non-banner type. It is taken modulo the
     * campaign count, so it may grow freely. PreSenderInter's onPostExecute moves it on after each
     * interstitial report.
     */
    int contadorDeAnuncios = 0;
    /**
     * Rotation counter for banners, used the same way. PreSenderBanner's onPostExecute increments
     * it after every banner impression, including the default page.
     */
    int contadorDeBanners = 0;
    /**
     * Set when the campaign download returned nothing that parses as a JSON array; mostrarBanner
     * then shows the default page at once. masApps clears it and sets it again.
     */
    boolean failMode = false;
    /**
     * Last resource picked by a selector, with its id in _idActual. Both stay unchanged when a
     * selector returns a default page, so _idActual can still name a resource from an earlier
     * pick.
     */
    String urlActual;
    String _idActual;
    String id_banner_cargado;
    String app_id;
    /**
     * Compared by value in mostrarBanner, the selector and PreSenderBanner to tell the default
     * banner from a campaign resource. A campaign resource with exactly this URL is therefore
     * reported as a default impression.
     */
    String defaultBannerWeb = "https://ads-static.example/publi/htmls/defaultBannerAndroid.html";
    String defaultInterWeb = "https://ads-static.example/publi/htmls/defaultInterAndroid.html";


    /**
     * Null until DownloadJsonFile finishes with valid JSON, and possibly empty after that. Callers
     * test for null and emptiness before indexing, because the rotation code divides by its size.
     */
    ArrayList<AuxiliarCampana> campanasNuestras;
    /**
     * The interstitial intent built last. PreSenderInter copies this reference when it is created,
     * so the intent must be filled before that task is constructed.
     */
    Intent intent;
    Boolean errorId = false;
    Boolean errorUrl = false;
    int errorIdCount = 0;
    int errorUrlCount = 0;

    /**
     * Refreshes the locale and categories and starts the campaign download, but leaves activity
     * and context unset. The banner, masApps and the banner reports read activity, which only
     * inicializarAct sets.
     */
    @Override
    public void inicializar(Context context, String s, String fType, String bType) {
        languageCode = Locale.getDefault().getLanguage().toUpperCase();
        countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        categorias = CommonAds.app_data.getCategories();
        getJsonAppData();
    }

    /**
     * Does the same as inicializar and also stores the activity. That activity builds the
     * WebViews, launches masApps and supplies the device id for the banner reports. Calling this
     * again starts another download, whose result replaces campanasNuestras.
     */
    public void inicializarAct(Activity act, Context context){
        this.context = context;
        activity = act;
        languageCode = Locale.getDefault().getLanguage().toUpperCase();
        countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        categorias = CommonAds.app_data.getCategories();
        Log.d("SDK_INFO_N",languageCode);
        Log.d("SDK_INFO_N",countryCode);
        Log.d("SDK_INFO_N",categorias.toString());
        getJsonAppData();
    }

    @Override
    public void cargarInterstitial(Activity act) {

    }

    /**
     * Replaces the container's content with a FrameLayout that holds a WebView, then chooses what
     * the WebView loads. It loads the default page when the download failed or found no campaigns.
     * While the list is still null, it loads the default page and schedules a 5-second retry.
     * Otherwise it loads a random resource of the next campaign that has banners. Every path sends
     * one impression report and installs a client that opens tapped links outside the app and
     * reports the click.
     */
    @Override
    public void mostrarBanner(ViewGroup vg, int tamaño, String id_banner) {
        Log.d("SDK_INFO_N","Cargando nuestro banner " + tamaño + "   " + id_banner);
        siguiente = tamaño;
        id_banner_cargado = id_banner;
        viewActual = vg;
        // Clearing first means each call, retries included, leaves only one banner in the
        // container.
        vg.removeAllViews();
        final WebView view = new WebView(activity);
        view.getSettings().setAllowFileAccess(false);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout vg2 = new FrameLayout(activity);
        vg2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        vg2.addView(view);

        // The WebView is sized only after the wrapper has been laid out, because its height is
        // unknown before that.
        vg2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            FrameLayout vg; WebView wv;

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize happen once; otherwise every later
                // layout pass would repeat it.
                vg.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Keeps a 6.4:1 banner shape from the wrapper's height: a 50-pixel-high wrapper
                // gives a 320 by 50 WebView.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(((int)((float)vg.getHeight() * 6.4f)),vg.getHeight());
                wv.setLayoutParams(lp);
                // Centres the WebView horizontally. With a 400-pixel-wide wrapper and a 320-pixel
                // WebView, x is (400 - 320) / 2 = 40. When the wrapper is narrower than the
                // banner, the offset is negative and both sides are clipped.
                wv.setX(((vg.getWidth() - (int)((float)vg.getHeight() * 6.4f))/2));
            }

            // Passes the wrapper and WebView into the anonymous listener and returns the listener
            // itself, so it can go straight to addOnGlobalLayoutListener.
            public ViewTreeObserver.OnGlobalLayoutListener setView(FrameLayout vg, WebView wv){
                this.vg = vg;
                this.wv = wv;
                return this;
            }
        }.setView(vg2,view));
        // JavaScript is turned on for every banner page, default or campaign.
        view.getSettings().setJavaScriptEnabled(true);
        try
        {
            // failMode is checked before the null test. A failed download leaves the list null but
            // sets failMode, so this branch shows the default page at once instead of waiting.
            if(failMode || (campanasNuestras != null && campanasNuestras.size() == 0)){
                //Cargamos web por defecto
                view.loadUrl(defaultBannerWeb);
                // PreSenderBanner compares this URL with defaultBannerWeb, so it reports the
                // impression as a default one.
                new PreSenderBanner().execute(defaultBannerWeb);
                view.setWebViewClient(new WebViewClient(){
                    // Returning true keeps the WebView on the banner and hands the link to
                    // whichever app handles ACTION_VIEW. If starting that app throws, returning
                    // false lets the WebView load the link itself. The click is reported first,
                    // with no campaign, so it counts as a default click.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        try
                        {
                            Log.d("SDK_INFO","CLICK");
                            new PostSenderBanner().execute(url);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }else if(campanasNuestras == null){
                //Esperar a que el anuncio se inicialice
                new esperarAInicializacion().execute("Banner");
                // Cargamos la web por defecto mientras tanto
                view.loadUrl(defaultBannerWeb);
                // While waiting, the default page is shown and counted as an impression. When the
                // list arrives, the retry rebuilds the banner and sends a second report.
                new PreSenderBanner().execute(defaultBannerWeb);
                view.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        try
                        {
                            Log.d("SDK_INFO","CLICK");
                            new PostSenderBanner().execute(url);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }else if(campanasDisponibles()){
                // urlToLoad runs before _idToLoad and may move contadorDeBanners past campaigns
                // that have no banners. _idToLoad then starts at the campaign urlToLoad settled
                // on, so both lists are read from that one campaign and the selector pairs them by
                // index. If no campaign has banners, the selector returns defaultBannerWeb.
                urlActual = selectorDeRecursosBanner(urlToLoad("Banner",0),_idToLoad("Banner",0));
                view.loadUrl(urlActual);
                // The report is queued here, but its onPostExecute increments contadorDeBanners on
                // the main thread only after this method returns. The client below therefore still
                // captures the counter of the campaign being shown.
                new PreSenderBanner().execute(urlActual);
                view.setWebViewClient(new WebViewClient(){
                    // The campaign this banner shows, kept for its clicks: the impression report
                    // moves contadorDeBanners on. Null when the default page is shown.
                    final String campana = (urlActual.compareTo(defaultBannerWeb) == 0) ? null : "" + contadorDeBanners;

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        try
                        {
                            Log.d("SDK_INFO","CLICK");
                            new PostSenderBanner().execute(url, campana);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }else{
                Log.d("SDK_INFO","Error, no campañas");
                //Cargamos web por defecto
                view.loadUrl(defaultBannerWeb);
                new PreSenderBanner().execute(defaultBannerWeb);
                view.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        try
                        {
                            Log.d("SDK_INFO","CLICK");
                            new PostSenderBanner().execute(url);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }

        }
        catch (Exception e)
        {
            // Any exception thrown while choosing or loading a campaign ends here. The default
            // banner is then shown with the same reporting as the other default paths.
            e.printStackTrace(System.out);
            Log.d("SDK_INFO_ERROR","Error banner " + e.getStackTrace());
            Log.d("SDK_INFO_ERROR","Error absoluto, cargando el por defecto");
            //Cargamos web por defecto
            view.loadUrl(defaultBannerWeb);
            new PreSenderBanner().execute(defaultBannerWeb);
            view.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    try
                    {
                        Log.d("SDK_INFO","CLICK");
                        new PostSenderBanner().execute(url);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }

        // The wrapper is attached last, after its layout listener is registered, so the first
        // layout pass triggers the resize.
        vg.addView(vg2);
    }

    /**
     * Requires campanasNuestras to be non-null; every caller tests for null before calling it.
     */
    public boolean campanasDisponibles(){
        return campanasNuestras.size() != 0;
    }

    /**
     * Returns the URLs of the given type from the campaign at the current counter, taken modulo
     * the campaign count. If that campaign has none, it advances the counter and tries the next
     * one. With three campaigns and the counter at 4, campaign 1 is checked first, then 2, then 0.
     * Banners use contadorDeBanners and every other type uses contadorDeAnuncios. The advance is
     * permanent, and the list must not be empty, since the modulo would divide by zero.
     */
    public ArrayList<String> urlToLoad(String tipo, int intentos){
        /*Los intentos sirven para que no se repitan cargas de banners o intersticiales,
         * ya que si una campaña no dispone de un tipo, probaría con la siguiente. Pero si
         * fuera el caso de que ninguna campaña dispone de un tipo, provocaría recurrencia*/
        ArrayList<String> resultado = new ArrayList<String>();
        // intentos ends the search once every campaign has been tried. With three campaigns, the
        // fifth call (intentos 4) returns an empty list, and an empty list makes the selectors
        // fall back to the default page.
        if(intentos>campanasNuestras.size())return resultado;
        if(tipo.compareTo("Banner") == 0){
            resultado.addAll(campanasNuestras.get(contadorDeBanners%campanasNuestras.size()).getUrlsByType(tipo));
            if(resultado.size() == 0){
                contadorDeBanners++;
                resultado = urlToLoad(tipo,intentos+1);
            }
        }else if(tipo.compareTo("Interstitial") == 0){
            resultado.addAll(campanasNuestras.get(contadorDeAnuncios%campanasNuestras.size()).getUrlsByType(tipo));
            if(resultado.size() == 0){
                contadorDeAnuncios++;
                resultado = urlToLoad(tipo,intentos+1);
            }
        }else{
            resultado.addAll(campanasNuestras.get(contadorDeAnuncios%campanasNuestras.size()).getUrlsByType(tipo));
            if(resultado.size() == 0){
                contadorDeAnuncios++;
                resultado = urlToLoad(tipo,intentos+1);
            }
        }
        return resultado;
    }

    /**
     * Mirrors urlToLoad on the same counters but collects resource ids of the type. Called right
     * after urlToLoad, it normally finds the counter already on a campaign that has the type and
     * reads its ids without advancing.
     */
    public ArrayList<String> _idToLoad(String tipo, int intentos){
        /*Los intentos sirven para que no se repitan cargas de banners o intersticiales,
         * ya que si una campaña no dispone de un tipo, probaría con la siguiente. Pero si
         * fuera el caso de que ninguna campaña dispone de un tipo, provocaría recurrencia*/
        ArrayList<String> resultado = new ArrayList<String>();
        if(intentos>campanasNuestras.size())return resultado;
        if(tipo.compareTo("Banner") == 0){
            resultado.addAll(campanasNuestras.get(contadorDeBanners%campanasNuestras.size()).get_idByType(tipo));
            if(resultado.size() == 0){
                contadorDeBanners++;
                resultado = _idToLoad(tipo,intentos+1);
            }
        }else if(tipo.compareTo("Interstitial") == 0){
            resultado.addAll(campanasNuestras.get(contadorDeAnuncios%campanasNuestras.size()).get_idByType(tipo));
            if(resultado.size() == 0){
                contadorDeAnuncios++;
                resultado = _idToLoad(tipo,intentos+1);
            }
        }else{
            resultado.addAll(campanasNuestras.get(contadorDeAnuncios%campanasNuestras.size()).get_idByType(tipo));
            if(resultado.size() == 0){
                contadorDeAnuncios++;
                resultado = _idToLoad(tipo,intentos+1);
            }
        }
        return resultado;
    }

    /**
     * Picks one resource uniformly at random. Math.random() is in [0, 1), so with three URLs a
     * draw of 0.7 gives floor(2.1) = 2. It records the pick in _idActual and urlActual for the
     * reports, so arrayId must be at least as long as arrayRes.
     */
    public String selectorDeRecursosBanner(ArrayList<String> arrayRes, ArrayList<String> arrayId){
        if(arrayRes.size() == 0)return defaultBannerWeb;
        int indice = (int) Math.floor(Math.random()*arrayRes.size());
        _idActual = arrayId.get(indice);
        urlActual = arrayRes.get(indice);
        return urlActual;
    }

    /**
     * Makes the same random pick for interstitials and falls back to defaultInterWeb. The chosen
     * id reaches the intent as id_res.
     */
    public String selectorDeRecursosInterstitial(ArrayList<String> arrayRes, ArrayList<String> arrayId){
        if(arrayRes.size() == 0)return defaultInterWeb;
        int indice = (int) Math.floor(Math.random()*arrayRes.size());
        _idActual = arrayId.get(indice);
        urlActual = arrayRes.get(indice);
        return urlActual;
    }

    /**
     * Chooses an interstitial resource and builds an intent for InInterstitial with its URL and
     * the ids the impression report needs. It then queues that report and starts the activity.
     * Until the campaign list arrives, the default page is used, with no waiting. Unlike masApps,
     * it uses the passed Activity for the intent, the device id and the launch.
     */
    @Override
    public void mostrarInterstitial(int tamaño, String id_banner, boolean temp, Activity act) {
        siguiente = tamaño;
        Log.d("asd-asd-asd-asd","asdasd-asd-asd-asd");
        String resultado = defaultInterWeb;
        try
        {
            if(campanasNuestras == null){
                //Cargamos web por defecto
                resultado = defaultInterWeb;
            }else if(campanasDisponibles()){
                //Fetch url a cargar
                Log.d("SDK_INFO", urlToLoad("Interstitial",0).toString());
                resultado = selectorDeRecursosInterstitial(urlToLoad("Interstitial",0),_idToLoad("Interstitial",0));
            }else{
                Log.d("SDK_INFO","Error, no campañas, default");
                //Cargamos web por defecto
                resultado = defaultInterWeb;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            //Cargamos web por defecto
            resultado = defaultInterWeb;
            Log.d("SDK_INFO","Error absoluto, cargando el por defecto");

        }
        Log.d("SDK_INFO","Enviar impresion");
        Log.d("InterInter","Enviar impresion " + resultado);
        intent = new Intent(act.getApplicationContext(),InInterstitial.class);
        // Any of these conditions sends the default page with placeholder ids. Here failMode only
        // matters when a failed download set it.
        if(failMode || resultado.compareTo(defaultInterWeb)==0 || campanasNuestras == null || campanasNuestras.size() == 0){
            intent.putExtra("url",defaultInterWeb);
            intent.putExtra("id_camp","default");
            intent.putExtra("id_app", 0);
            intent.putExtra("id_block", -1);
            intent.putExtra("version",CommonAds.version_app);
            intent.putExtra("app", CommonAds.id_app);
        }else{
            intent.putExtra("url",resultado);
            // contadorDeAnuncios still points at the campaign urlToLoad used, because
            // PreSenderInter increments it only after its report. The campaign ids therefore match
            // the chosen resource.
            intent.putExtra("id_camp",campanasNuestras.get(contadorDeAnuncios%campanasNuestras.size()).get_id());
            intent.putExtra("id_app", campanasNuestras.get(contadorDeAnuncios%campanasNuestras.size()).getId_app());
            intent.putExtra("id_block", CommonAds.app_data.getIdUbicacion("Interstitial",id_banner));
            intent.putExtra("version",CommonAds.app_data.getVersion());
            intent.putExtra("app", CommonAds.app_data.getId());
        }
        // On the default path, _idActual may be null, which PreSenderInter reports as "default",
        // or may be a resource id left over from an earlier pick.
        intent.putExtra("id_res", _idActual);
        intent.putExtra("country", countryCode);
        intent.putExtra("language", languageCode);
        // The Android ID goes into the intent, and from there into the impression URL as device.
        intent.putExtra("device", Settings.Secure.getString(act.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        Log.d("InterInter","Sending impresion " + resultado);
        // Created after the intent is complete, because PreSenderInter copies the intent reference
        // when it is constructed. A later interstitial that replaces this.intent does not change
        // this report.
        new PreSenderInter().execute(intent.getStringExtra("url"));
        act.startActivity(intent);
        Log.d("InterInter","Sended impresion " + resultado);
    }

    /**
     * Shows a full-screen campaign page like mostrarInterstitial, but from the stored activity and
     * with the block id given. It starts the page with request code 1, so that activity's
     * onActivityResult gets the outcome. It clears failMode and sets it again only when the list
     * is still null, which also affects the banner path that reads failMode.
     */
    public void masApps(String id_block)
    {
        failMode = false;
        // Stays empty when the list is empty; the size test below then chooses the default page.
        String resultado = "";
        try
        {
            if(campanasNuestras == null){
                //Cargamos web por defecto
                failMode = true;
            }else if(campanasDisponibles()){
                //Fetch url a cargar
                Log.d("SDK_INFO", urlToLoad("Interstitial",0).toString());
                resultado = selectorDeRecursosInterstitial(urlToLoad("Interstitial",0),_idToLoad("Interstitial",0));
            }else{
                Log.d("SDK_INFO","Error, no campañas, default");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("SDK_INFO","Error absoluto, cargando el por defecto");

        }
        Log.d("SDK_INFO","Enviar impresion");
        intent = new Intent(activity,InInterstitial.class);
        // failMode is tested first. It is true whenever campanasNuestras is null, so size() is not
        // reached in that case.
        if(failMode || campanasNuestras.size() == 0 || resultado.compareTo(defaultInterWeb)==0){
            intent.putExtra("url",defaultInterWeb);
            intent.putExtra("id_camp","default");
            intent.putExtra("id_app", 0);
            intent.putExtra("id_block", -1);
            // Unlike mostrarInterstitial, the default page here reports -1 for version and app
            // instead of the SDK's own ids.
            intent.putExtra("version",-1);
            intent.putExtra("app", -1);
        }else{
            intent.putExtra("url",resultado);
            intent.putExtra("id_camp",campanasNuestras.get(contadorDeAnuncios%campanasNuestras.size()).get_id());
            intent.putExtra("id_app", campanasNuestras.get(contadorDeAnuncios%campanasNuestras.size()).getId_app());
            intent.putExtra("id_block", CommonAds.app_data.getIdUbicacion("Interstitial",id_block));
            intent.putExtra("version",CommonAds.app_data.getVersion());
            intent.putExtra("app", CommonAds.app_data.getId());
        }
        intent.putExtra("id_res", _idActual);
        intent.putExtra("country", countryCode);
        intent.putExtra("language", languageCode);
        intent.putExtra("device", Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        new PreSenderInter().execute(intent.getStringExtra("url"));
        activity.startActivityForResult(intent,1);
    }

    /**
     * Builds the campaign query from the country, the language, one categorias[] parameter per app
     * category, and the app id and version, then starts the download. campanasNuestras is filled
     * only later on the main thread, so callers cannot expect it right after this returns.
     */
    public void getJsonAppData(){
        String urlCompleto = "https://ads-api.example/get_campanas_cliente?pais=" + countryCode + "&idioma=" + languageCode;

        // Values are appended without URL encoding; DownloadJsonFile only replaces spaces with
        // %20.
        for(String a : categorias){
            urlCompleto += "&categorias[]=" + a;
        }

        try
        {
            // The whole suffix is built before it is appended. If reading the app id or version
            // throws, no partial parameters remain and the query is sent without them.
            urlCompleto += "&plataforma=Android&user=admin&" + "id=" + CommonAds.id_app + "&version=" + CommonAds.version_app;
        }
        catch (Exception e)
        {
            urlCompleto += "&plataforma=Android&user=admin";
        }
        Log.d("SDK_INFO_N",urlCompleto);
        new DownloadJsonFile().execute(urlCompleto);
    }

    /**
     * Fetches the query on a background thread and hands the body to the main thread. There the
     * result either sets failMode or replaces campanasNuestras.
     */
    private class DownloadJsonFile extends AsyncTask<String,Void, String>
    {
        @Override
        protected String doInBackground(String... url)
        {
            String json = "";
            try {
                Scanner scanner = new Scanner(new URL(url[0].replace(" ", "%20")).openStream(), "UTF8");
                // \A matches only at the start of input, so the single next() token is the whole
                // response body.
                scanner.useDelimiter("\\A");

                if (scanner.hasNext())
                {
                    json = scanner.next();
                }
                scanner.close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally {
                // The finally block checks that the body parses as a JSON array. A network error
                // leaves json empty, "" fails to parse, and "-1" is returned instead, overriding
                // the return below. An empty array "[]" passes and later yields an empty campaign
                // list.
                try {
                    new JSONArray(json);
                } catch (JSONException e) {
                    Log.d("SDK_INFO","-1 mandando");
                    return "-1";
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(String json)
        {
            // Runs on the main thread, so campanasNuestras and failMode change only there, in step
            // with the banner and interstitial code that reads them.
            if(json.compareTo("-1") == 0)failMode = true;
            else campanasNuestras = readJsonAppData(json);
        }
    }

    /**
     * Every field read below must be present in each campaign object and each resource.
     * JsonObject.get returns null for a missing key, the following getAs call then throws, and
     * nothing here or in onPostExecute catches it.
     */
    public ArrayList<AuxiliarCampana> readJsonAppData(String jsonString){
        /*
        * Lee el json de campañas que devuelve el servidor y devuelve
        * la lista de campañas.
        * */
        Log.d("SDK_INFO_N",jsonString);
        ArrayList<AuxiliarCampana> resultado = new ArrayList<AuxiliarCampana>();
        JsonParser parser = new JsonParser();
        JsonArray myArray = parser.parse(jsonString).getAsJsonArray();
        for (JsonElement campana : myArray){
            String _id = campana.getAsJsonObject().get("_id").getAsString();
            String user = campana.getAsJsonObject().get("user").getAsString();
            int id_app = campana.getAsJsonObject().get("id_app").getAsInt();
            String version_app = campana.getAsJsonObject().get("version_app").getAsString();
            String nombre = campana.getAsJsonObject().get("nombre").getAsString();
            String plataforma = campana.getAsJsonObject().get("plataforma").getAsString();
            int prioridad = campana.getAsJsonObject().get("prioridad").getAsInt();
            int objetivo = campana.getAsJsonObject().get("objetivo").getAsInt();
            String activa = campana.getAsJsonObject().get("activa").getAsString();
            ArrayList<String> paises = new ArrayList<String>();
            for(JsonElement objeto : campana.getAsJsonObject().get("paises").getAsJsonArray()){
                paises.add(objeto.getAsString());
            }
            ArrayList<String> idiomas = new ArrayList<String>();
            for(JsonElement objeto : campana.getAsJsonObject().get("idiomas").getAsJsonArray()){
                idiomas.add(objeto.getAsString());
            }
            ArrayList<AuxiliarRecurso> recursos = new ArrayList<AuxiliarRecurso>();
            for(JsonElement objeto : campana.getAsJsonObject().get("recursos").getAsJsonArray()){
                String id = objeto.getAsJsonObject().get("id").getAsString();
                String url = objeto.getAsJsonObject().get("url").getAsString();
                String tipo = objeto.getAsJsonObject().get("tipo").getAsString();
                recursos.add(new AuxiliarRecurso(id,url,tipo));
            }
            // Each campaign is stored with this app's own categorias; the response's categories,
            // if any, are not read.
            resultado.add(new AuxiliarCampana(_id, id_app, nombre, user, version_app, plataforma, objetivo, activa, paises, idiomas, categorias, recursos));
        }
        return resultado;
    }

    /**
     * Polls for the campaign list. Each run sleeps five seconds off the main thread. Then, on the
     * main thread, it either schedules another run while campanasNuestras is still null, or
     * redraws the stored banner with mostrarBanner.
     */
    private class esperarAInicializacion extends AsyncTask<String,Void, String[]>
    {
        @Override
        protected String[] doInBackground(String... params)
        {
            Log.d("SDK_INFO","esperando");
            try
            {
                // The string argument passes through unchanged; only "Banner" is ever given, and
                // the redraw does not read it.
                Thread.sleep(5000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            Log.d("SDK_INFO","esperando 2");
            return params;
        }

        @Override
        protected void onPostExecute(final String[] params)
        {
            if(campanasNuestras == null){
                new esperarAInicializacion().execute("Banner");
            }else{
                mostrarBanner(viewActual,siguiente,id_banner_cargado);
            }
        }
    }

    /**
     * Reports one banner click with a GET to the click endpoint; opening and closing the stream
     * sends the request without reading the body. It takes the clicked URL and, for campaign
     * banners, the campaign counter as a decimal string.
     */
    private class PostSenderBanner extends AsyncTask<String,Void, String>
    {
        @Override
        protected String doInBackground(String... url){
            try
            {
                URL newURl;
                // A click on a campaign banner comes with that banner's campaign and is reported
                // with it and the last selected resource id. Clicks on the default page come alone.
                if(url.length > 1 && url[1] != null && CommonAds.app_data != null){
                    // The campaign is found at that counter modulo the list's size when the report
                    // runs. If a new download replaced the list in between, the index can land on
                    // a different campaign.
                    newURl = new URL("https://ads-analytics.example/analytic-click?" +
                            "block_id=" + ((CommonAds.app_data==null)?"-1":CommonAds.app_data.getIdUbicacion("Banner",id_banner_cargado)) +
                            "&campaign_id=" + ((CommonAds.app_data==null)?"-1":campanasNuestras.get(Integer.parseInt(url[1])%campanasNuestras.size()).get_id()) +
                            "&resource_id=" + ((_idActual == null)?"-1":_idActual) +
                            "&app_r=" + ((CommonAds.app_data==null)?"-1":campanasNuestras.get(Integer.parseInt(url[1])%campanasNuestras.size()).getId_app()) +
                            "&url_link=" + URLEncoder.encode(url[0], "UTF-8") +
                            "&app=" + ((CommonAds.app_data!=null)?CommonAds.app_data.getId() + "&country=" + countryCode + "&language=" + languageCode + "&version="+CommonAds.app_data.getVersion():"-1")+
                                    "&device="+Settings.Secure.getString(activity.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                }else{
                    newURl = new URL("https://ads-analytics.example/analytic-click?" +
                            "block_id=" + ((CommonAds.app_data!=null)?CommonAds.app_data.getIdUbicacion("Banner",id_banner_cargado):"-1") +
                            "&campaign_id=" + "default" +
                            "&resource_id=" + "default" +
                            "&app_r=" + "default" +
                            "&url_link=" + URLEncoder.encode(url[0], "UTF-8") +
                            "&app=" + ((CommonAds.app_data==null)?CommonAds.id_app:CommonAds.app_data.getId()) + "&country=" + countryCode + "&language=" + languageCode + "&version="+((CommonAds.app_data==null)?CommonAds.version_app:CommonAds.app_data.getVersion())+
                            "&device="+Settings.Secure.getString(activity.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                }

                Log.d("SDK_INFO",newURl.toString());
                newURl.openStream().close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (ProtocolException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e2)
            {
                e2.printStackTrace();
            }
            finally{
                // Returning from finally discards any exception, unchecked ones included. A failed
                // report therefore never reaches the click handler, and onPostExecute always runs.
                return url[0];
            }
        }

        @Override
        protected void onPostExecute(String s){
            try
            {
                Log.d("SDK_INFO","Post realizado");
            }
            catch (IllegalStateException e)
            {
                Log.d("SDK_INFO","Fallo al realizar el post");
            }
        }
    }

    /**
     * Reports one banner impression to the print endpoint, and the URL decides the kind.
     * defaultBannerWeb is sent with a default campaign and resource; anything else is sent with
     * the campaign at contadorDeBanners and the resource in _idActual.
     */
    private class PreSenderBanner extends AsyncTask<String,Void, String>
    {
        @Override
        protected String doInBackground(String... url){
            try
            {
                URL newURl;
                if(url[0].compareTo(defaultBannerWeb) == 0){
                    newURl = new URL("https://ads-analytics.example/analytic-print?" +
                            "block_id=" + ((CommonAds.app_data==null)?"-1":CommonAds.app_data.getIdUbicacion("Banner",id_banner_cargado)) +
                            "&campaign_id=" + "default" +
                            "&resource_id=" + "default" +
                            "&url_link=" + URLEncoder.encode(url[0], "UTF-8") +
                            "&app=" + ((CommonAds.app_data==null)?CommonAds.id_app:CommonAds.app_data.getId()) + "&country=" + countryCode + "&language=" + languageCode + "&version="+((CommonAds.app_data==null)?CommonAds.version_app:CommonAds.app_data.getVersion())+
                            "&device="+Settings.Secure.getString(activity.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                }else{
                    // The counter and _idActual are read when the background task runs, so they
                    // reflect that moment, before this task's own increment.
                    newURl = new URL("https://ads-analytics.example/analytic-print?" +
                            "block_id=" + (CommonAds.app_data.getIdUbicacion("Banner",id_banner_cargado)) +
                            "&campaign_id=" + (campanasNuestras.get(contadorDeBanners%campanasNuestras.size()).get_id()) +
                            "&resource_id=" + (_idActual) +
                            "&url_link=" + URLEncoder.encode(url[0], "UTF-8") +
                            "&app=" + (CommonAds.app_data.getId()) + "&country=" + countryCode + "&language=" + languageCode + "&version="+ (CommonAds.app_data.getVersion())+
                            "&device="+Settings.Secure.getString(activity.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                }
                Log.d("SDK_INFO",newURl.toString());
                newURl.openStream().close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (ProtocolException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e2)
            {
                e2.printStackTrace();
            }
            finally{
                // As in PostSenderBanner, the return in finally ends every run normally, so the
                // increment below happens even when the report failed.
                return url[0];
            }
        }

        @Override
        protected void onPostExecute(String s){
            try
            {
                // Advancing here after each impression rotates banners. With three campaigns,
                // successive banners use campaigns 0, 1, 2, 0, unless one lacks banners and
                // urlToLoad skips it.
                contadorDeBanners++;
                Log.d("SDK_INFO","Post realizado");
            }
            catch (IllegalStateException e)
            {
                Log.d("SDK_INFO","Fallo al realizar el post");
            }
        }
    }

    /**
     * Reports one interstitial impression using only the values stored in the intent it was
     * created with, then moves contadorDeAnuncios on.
     */
    private class PreSenderInter extends AsyncTask<String,Void, String>
    {
        /**
         * Captured at construction, so mostrarInterstitial and masApps must assign this.intent
         * before creating the task.
         */
        final Intent intent = ModuloNuestra.this.intent;

        @Override
        protected String doInBackground(String... url){
            // app is read with getIntExtra, so if the stored app id is not an int the report
            // carries -1. Block and version avoid this by being read with get.
            try
            {

                // Every value comes from the intent that this report was made for. Block and
                // version may be stored as int or as String.
                URL newURl = new URL("https://ads-analytics.example/analytic-print?" +
                        "block_id=" + intent.getExtras().get("id_block")+
                        "&campaign_id=" + intent.getStringExtra("id_camp") +
                        "&resource_id=" + ((intent.getStringExtra("id_res") == null)?"default":intent.getStringExtra("id_res")) +
                        "&url_link=" + URLEncoder.encode(intent.getStringExtra("url"), "UTF-8") +
                        "&app=" + intent.getIntExtra("app", -1) + "&country=" + intent.getStringExtra("country") + "&language=" + intent.getStringExtra("language")+
                        "&version=" + intent.getExtras().get("version") +
                        "&device="+intent.getStringExtra("device")
                        );

                Log.d("StringString","" + newURl);
                newURl.openStream().close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (ProtocolException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e2)
            {
                e2.printStackTrace();
            }
            finally{
                return url[0];
            }
        }

        @Override
        protected void onPostExecute(String s){
            try
            {
                // Incremented only after the report, so while it is pending the interstitial's
                // intent and campaign ids still agree. The next interstitial starts from the
                // following campaign.
                contadorDeAnuncios++;
                Log.d("SDK_INFO","Post realizado");
            }
            catch (IllegalStateException e)
            {
                Log.d("SDK_INFO","Fallo al realizar el post");
            }
        }
    }


}
