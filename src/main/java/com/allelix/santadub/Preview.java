/*
 * Plays one numbered clip fullscreen with ads, then lets the user go back to ElegirVideo or
 * continue to EditorVideo with the same "indice" extra. The index read in onCreate picks both the
 * raw clip and its entry in VariablesGlobales.VIDEOS_BLOQUEADOS. A clip counts as locked while its
 * entry is true and neither the full nor the resources product reports isComprado. A locked clip
 * gets a premium icon, and pressing continue on it shows popup_tienda instead, from which Tienda
 * can be opened.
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
import android.widget.VideoView;

import com.ads.server.toptrendingapps.CommonAds;

public class Preview  extends Activity{

    VideoView vv;
    /**
     * 1-based clip number from the launching intent; its lock entry sits at indice_video - 1, so 4
     * reads entry 3, which is true.
     */
    int indice_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both window requests run before super.onCreate and setContentView, since Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        CommonAds.mostrarInterstitial("1",this);
        CommonAds.mostrarBanner(findViewById(R.id.banner),"1",this);
        indice_video = getIntent().getExtras().getInt("indice");
        vv = findViewById(R.id.vv);
        // Resolves the raw resource by name, e.g. indice 7 looks up "video_7".
        int id = getResources().getIdentifier("video_"+indice_video,"raw",getPackageName());
        In_utilidades_multimedia.cargarVideoEnVideoView(vv,id,true,true);


        findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Preview.this,ElegirVideo.class);
                startActivity(i);
                finish();
            }
        });

        findViewById(R.id.usar_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vv.pause();
                // Purchases are re-checked on each click, so a purchase made in Tienda lets the
                // user continue without this screen being recreated; keep this test identical to
                // the icon test further down.
                if(VariablesGlobales.VIDEOS_BLOQUEADOS[indice_video - 1] && !In_InappManager.isComprado("com.allelix.santadub.full",Preview.this) && !In_InappManager.isComprado("com.allelix.santadub.resources",Preview.this) ){

                    findViewById(R.id.popup_tienda).setVisibility(View.VISIBLE);
                }
                else {
                    Intent i = new Intent(Preview.this, EditorVideo.class);
                    i.putExtra("indice", indice_video);
                    startActivity(i);
                    finish();
                }


            }

        });

        findViewById(R.id.abrir_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Preview.this, Tienda.class);
                startActivity(i);

            }

        });


        findViewById(R.id.cerrar_popup_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_tienda).setVisibility(View.GONE);
            }

        });

        // Consume clicks so they don't reach views behind the popup
        findViewById(R.id.popup_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });


        // Runs only in onCreate, so the premium icon and info_pro stay as they are after a
        // purchase until the screen is rebuilt.
        if(VariablesGlobales.VIDEOS_BLOQUEADOS[indice_video - 1] && !In_InappManager.isComprado("com.allelix.santadub.full",Preview.this) && !In_InappManager.isComprado("com.allelix.santadub.resources",Preview.this) ){

            ((ImageView)findViewById(R.id.usar_video)).setImageResource(R.drawable.preview_siguiente_premium);
            findViewById(R.id.info_pro).setAlpha(1);
        }



        findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonAds.mostrarInterstitialMoreApps("2",Preview.this);
            }
        });

        ((AnimationDrawable)((ImageView)findViewById(R.id.moreapps)).getDrawable()).start();

    }

    @Override
    public void onBackPressed() {

       // Back first dismisses the store popup; otherwise, like atras, it reopens ElegirVideo and
       // finishes, leaving Preview off the back stack.
       if( findViewById(R.id.popup_tienda).getVisibility() == View.VISIBLE)
            findViewById(R.id.popup_tienda).setVisibility(View.GONE);
        else
        {
            Intent i = new Intent(Preview.this,ElegirVideo.class);
            startActivity(i);
            finish();
        }




    }
}
