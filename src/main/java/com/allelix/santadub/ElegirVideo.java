/*
 * Shows the start screen for choosing a video: a vertical RecyclerView lists the bundled videos as
 * thumbnails, and a gallery button opens the editor on a user file. Tapping a thumbnail opens
 * Preview with the video's 1-based index. The gallery path asks for permissions first, either
 * directly or through onRequestPermissionsResult, and then starts EditorVideo with index -1. Back
 * and the back button both return to Splash.
 */
package com.allelix.santadub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.server.toptrendingapps.CommonAds;

public class ElegirVideo extends Activity
{
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.elegir_video);

        CommonAds.mostrarInterstitial("1", this);
        CommonAds.mostrarBanner(findViewById(R.id.banner),"1",this);

        findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(ElegirVideo.this, Splash.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                CommonAds.mostrarInterstitialMoreApps("2", ElegirVideo.this);
            }
        });
        findViewById(R.id.galeria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //PARA ELEGIR UN VIDEO DE LA GALERIA, PASAMOS EL FLAG -1 EN EL INTENT
                if(In_utilidades_multimedia.solicitarPermisos(ElegirVideo.this)) {
                    Intent intent = new Intent(ElegirVideo.this, EditorVideo.class);
                    intent.putExtra("indice", -1);
                    startActivity(intent);
                    finish();
                }
            }
        });

        cargarRecyclerView();

        ((AnimationDrawable) ((ImageView)findViewById(R.id.moreapps)).getDrawable()).start();
    }

    public void cargarRecyclerView(){
        recyclerView = findViewById(R.id.rv);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                // Each row's root is a bare FrameLayout, so MyViewHolder's cast always holds; the
                // content is built when the row is bound.
                FrameLayout padre = new FrameLayout(ElegirVideo.this);
                MyViewHolder holder = new MyViewHolder(padre);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder rHolder, int position)
            {
                MyViewHolder holder = (MyViewHolder)rHolder;
                // Rows are recycled, so the old background and thumbnail are removed before new
                // ones are added.
                holder.padre.removeAllViews();
                ImageView miniatura = new ImageView(ElegirVideo.this);
                // Adapter positions start at 0 while the resource names start at 1: position 0
                // loads galeria_mini_1.
                int indice = position+1;
                int id_recurso = getResources().getIdentifier("galeria_mini_"+indice, "drawable", getPackageName());
                miniatura.setImageResource(id_recurso);
                miniatura.setAdjustViewBounds(true);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                miniatura.setLayoutParams(params);
                miniatura.setOnClickListener(new View.OnClickListener() {
                    int indice;
                    @Override
                    public void onClick(View view) {
                        lanzarPreview(indice);
                    }
                    // Copies the index into the listener through the chained setter.
                    public View.OnClickListener setIndice(int indice){ this.indice = indice;return this; }
                }.setIndice(indice));

                //CREAMOS EL BACKGROUND SEGUN SI ESTA BLOQUEADO POR PREMIUM O NO
                ImageView fondo = new ImageView(ElegirVideo.this);
                fondo.setLayoutParams(params);

                // A row shows the locked background only when the video is flagged in
                // VIDEOS_BLOQUEADOS and neither purchase is owned. The array is read by adapter
                // position, so it needs at least NUM_VIDEOS entries. The lock changes only the
                // background; tapping still opens the preview.
                if(VariablesGlobales.VIDEOS_BLOQUEADOS[position] && !In_InappManager.isComprado("com.allelix.santadub.full",ElegirVideo.this) && !In_InappManager.isComprado("com.allelix.santadub.resources",ElegirVideo.this))
                    fondo.setImageResource(R.drawable.galeria_base_pro);
                else
                    fondo.setImageResource(R.drawable.galeria_base_free);

                fondo.setAdjustViewBounds(true);

                holder.padre.setLayoutParams(params);
                // The background is added first so the thumbnail is drawn on top of it.
                holder.padre.addView(fondo);
                holder.padre.addView(miniatura);
            }

            @Override
            public int getItemCount() { return VariablesGlobales.NUM_VIDEOS; }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reached when the permission prompt was needed; a grant opens the editor in gallery mode
        // just as the button would.
        if(In_utilidades_multimedia.onRequestPermissionsResult(requestCode,permissions,grantResults))
        {
            Intent intent = new Intent(ElegirVideo.this, EditorVideo.class);
            intent.putExtra("indice", -1);
            startActivity(intent);
            finish();
        }
        else
        {
            Toast.makeText(this,"Permissions denied...",Toast.LENGTH_LONG).show();
        }
    }

    private void lanzarPreview(int indice){
        Intent intent = new Intent(ElegirVideo.this, Preview.class);
        intent.putExtra("indice", indice);
        startActivity(intent);
        // The list closes when a preview opens.
        finish();
    }

    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(this,Splash.class));
        finish();
    }

    /**
     * Holds the row's root FrameLayout, which onBindViewHolder clears and refills each time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout padre;
        public MyViewHolder(View v) {
            super(v);
            padre = (FrameLayout)v;
        }
    }
}
