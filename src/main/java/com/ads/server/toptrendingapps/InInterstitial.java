/*
 * Full-screen screen that shows an ad page from the "url" extra in a WebView with JavaScript
 * enabled and file access disabled. When the page follows a link, the click is reported by a
 * background request carrying the block, campaign, resource, app, country, language, device and
 * version extras, and the link opens outside the app through an ACTION_VIEW intent. Both the close
 * button and back go through onBackPressed, which records the last ad time unless "ignorarTiempos"
 * is set, then finishes.
 */
package com.ads.server.toptrendingapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Clase para mostrar el anuncio
 */
public class InInterstitial extends Activity {

    String idUbicacion;

    String idCampana;

    String idRecurso;

    int id_app;

    int app;

    String country;

    String language;

    String device;

    String version;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.webview);

        Log.d("InterInter", "Estoy in");

        final WebView wv = findViewById(R.id.wb);
        wv.getSettings().setAllowFileAccess(false); // Disable filesystem access

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
        });

        String modo = getIntent().getExtras().getString("url");

        wv.getSettings().setJavaScriptEnabled(true);

        wv.loadUrl(modo);

        // Every link the page tries to follow goes through here: extras are read into fields, the
        // click is reported, the link opens in another app, and returning true keeps the WebView
        // from loading it itself.
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Log.d("SDK_INFO", "CLICK");

                    // The fields are read again on each click and then used by PostSender on its
                    // background thread.
                    idUbicacion = getIntent().getExtras().getString("id_block");

                    idCampana = getIntent().getExtras().getString("id_camp");

                    idRecurso = getIntent().getExtras().getString("id_res");

                    id_app = getIntent().getExtras().getInt("id_app");

                    app = getIntent().getExtras().getInt("app");

                    country = getIntent().getExtras().getString("country");

                    language = getIntent().getExtras().getString("language");

                    device = getIntent().getExtras().getString("device");

                    version = getIntent().getExtras().getString("version");

                    // AsyncTask runs doInBackground off the main thread, so the network request
                    // does not hold up the click.
                    new PostSender()
                            .execute(url);

                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Returning false lets the WebView load the link itself when anything above
                    // throws, for example when no app can handle the intent.
                    return false;
                }
            }
        });

        final View b = findViewById(R.id.cerrar);

        b.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Reports one click with a plain GET request and returns the clicked link unchanged as its
     * result.
     */
    private class PostSender extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url;

            try {
                Log.d("SDK_INFO_KEY", "ID---: " + device);
                // A missing resource id is sent as "default"; other missing extras appear as the
                // text "null" through string concatenation.
                String res = "default";
                if (idRecurso != null) {
                    res = idRecurso;
                }

                // Only the clicked link is URL-encoded; every other value is placed in the query
                // as it is.
                url = new URL("https://clicks.example/analytic-click" + "?block_id=" + idUbicacion +
                        "&campaign_id=" + idCampana +
                        "&resource_id=" + res +
                        "&app_r=" + id_app +
                        "&url_link=" + URLEncoder.encode(params[0], "UTF-8") +
                        "&app=" + app +
                        "&country=" + country +
                        "&language=" + language +
                        "&version=" + version +
                        "&device=" + device);

                //Make the request.
                url.openStream().close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Any other failure is swallowed as well
                return params[0];
            }
        }

        @Override
        protected void onPostExecute(String http) {
            try {
                // Only logs; the result string is not used.
                Log.d("SDK_INFO", "Post realizado");
            } catch (IllegalStateException ex) {
                Log.d("SDK_INFO", "Fallo al realizar el post");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flag defaults to false when absent, so the time is recorded unless the caller opts
        // out.
        if (!getIntent().getExtras().getBoolean("ignorarTiempos", false))
            CommonAds.setLastTime();
        // Both the close button and the back key end here.
        finish();
    }
}
