/*
 * Entry screen that sets up the purchase manager and the CommonAds library, then wires a settings
 * popup and buttons that hand off to CommonAds, the store and the video list.
 * In_InappManager.inicializar runs first with the three product ids from VariablesGlobales, so the
 * isComprado checks right after it can answer. Owning the full or the no-ads product switches
 * CommonAds into pro mode before CommonAds is initialised. Start replaces this screen with
 * ElegirVideo, while Tienda is opened on top of it, so finishing Tienda returns here.
 */
package com.allelix.santadub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ads.server.toptrendingapps.CommonAds;

public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        In_InappManager.inicializar(this, new String[]{VariablesGlobales.COMPRA_FULL,VariablesGlobales.COMPRA_NOADS,VariablesGlobales.COMPRA_RECURSOS}, new String[]{});
        // Only COMPRA_FULL and COMPRA_NOADS lead to setProMode; COMPRA_RECURSOS is registered but
        // not checked here.
        if(In_InappManager.isComprado(VariablesGlobales.COMPRA_FULL,this) || In_InappManager.isComprado(VariablesGlobales.COMPRA_NOADS,this))
            CommonAds.setProMode(true);


        // The isInicialized guard keeps CommonAds from being initialised a second time if this
        // activity is created again.
        if(!CommonAds.isInicialized())
            CommonAds.inicializar(this,true);







        findViewById(R.id.abrir_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any state other than GONE, including INVISIBLE, is treated as open, so the click
                // hides the popup.
                if( findViewById(R.id.popup_settings).getVisibility() == View.GONE)  findViewById(R.id.popup_settings).setVisibility(View.VISIBLE);
                else findViewById(R.id.popup_settings).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonAds.privacy(Splash.this);
            }
        });

        findViewById(R.id.rateus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                CommonAds.rateUs(Splash.this);
            }
        });

        findViewById(R.id.shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonAds.shareApp(Splash.this,getString(R.string.app_name));
            }
        });

        findViewById(R.id.adsettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonAds.loadConsent(Splash.this,null);
            }
        });


        findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonAds.mostrarInterstitialMoreApps("2",Splash.this);

            }
        });

        // finish() after starting ElegirVideo keeps the splash off the back stack.
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Splash.this,ElegirVideo.class);
                startActivity(i);
                finish();
            }
        });

        findViewById(R.id.tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Splash.this,Tienda.class);
                startActivity(i);

            }
        });


        // Consume clicks so they don't reach views behind the popup
        findViewById(R.id.popup_settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
            }
        });


        // Both salir_ajustes buttons only hide the popup; neither leaves the screen.
        findViewById(R.id.salir_ajustes1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.popup_settings).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.salir_ajustes2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.popup_settings).setVisibility(View.GONE);
            }
        });


        ((AnimationDrawable)((ImageView)findViewById(R.id.moreapps)).getDrawable()).start();
    }


}
