/*
 * Shows the privacy policy full screen in a WebView with JavaScript off. When the device is
 * offline and CommonAds names a bundled asset, it loads that local file; otherwise it loads the
 * CommonAds.privacy URL. The cerrar button closes the screen.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class Privacity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.privacity);

        WebView myWebView = findViewById(R.id.wv);
        myWebView.getSettings().setJavaScriptEnabled(false);
        if (!CommonAds.isOnline(this) && CommonAds.urlPrivacyAssets != null) {
            myWebView.loadUrl("file:///android_asset/" + CommonAds.urlPrivacyAssets);
        } else {
            myWebView.loadUrl(CommonAds.privacy);
        }

        findViewById(R.id.cerrar).setOnClickListener(v -> {
            finish();
        });


    }


}
