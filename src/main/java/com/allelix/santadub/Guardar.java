/*
 * Android screen that loops a video from a path passed in the launching intent and offers buttons
 * to go back, save, share, show ads and open the Tienda screen. onCreate reads the path into ruta
 * and wires the buttons. onResume reloads the video into vv each time the screen returns, looping
 * it once prepared. Results coming back to this activity go to the media helper together with
 * ruta.
 */
package com.allelix.santadub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.ads.server.toptrendingapps.CommonAds;

public class Guardar extends Activity {
	VideoView vv;
	String ruta;

	protected void onCreate(Bundle si) {
		// Window features must be requested before setContentView, so this stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(si);
        setContentView(R.layout.guardar);
        //--------Anuncios---------
    	CommonAds.mostrarBanner(findViewById(R.id.banner), "1", this);
    	CommonAds.mostrarInterstitial("1", this);
    	
    	
    	// The intent must carry extras with "ruta", or getExtras() returns null and this line
    	// throws; sharing, saving and playback all read this path.
    	ruta = getIntent().getExtras().getString("ruta");
    	
    	findViewById(R.id.atras).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
        });
       
    	findViewById(R.id.guardar).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				In_utilidades_multimedia.guardarVideo(Guardar.this);
			}
        });
    	
		findViewById(R.id.compartir).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				In_utilidades_multimedia.compartirVideo(Guardar.this, ruta);
			}
        });
		
		findViewById(R.id.moreapps).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				CommonAds.mostrarInterstitialMoreApps("2", Guardar.this);
			}
        });
		
		findViewById(R.id.pro).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Intent intento = new Intent(Guardar.this, Tienda.class);
		    	startActivity(intento);
			}
        });
		
		ImageView masApps = findViewById(R.id.moreapps);
		// The cast only works while the moreapps image's drawable is an AnimationDrawable,
		// otherwise it throws ClassCastException.
		final AnimationDrawable animacion = (AnimationDrawable)masApps.getDrawable();
		
		animacion.start();
    	
	}
	
	/**
	 * Performs the same setup that onResume repeats.
	 */
	public void prepararVideo() {

	    vv = findViewById(R.id.vv);    
	    // VideoView may be started before preparation finishes; playback begins once the video is
	    // ready.
	    vv.setVideoPath(ruta);
	    vv.start();
	    
	    // Looping is turned on only after preparation, when the MediaPlayer exists.
	    vv.setOnPreparedListener(new OnPreparedListener() {
	        public void onPrepared(MediaPlayer mediaPlayer) {
	            mediaPlayer.setLooping(true);

	            mediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
	                // A new MediaController is created and anchored to vv on every size change.
	                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int arg1, int arg2) {
	                    MediaController mediaController = new MediaController(Guardar.this);
	                    
	                    vv.setMediaController(mediaController);
	                    mediaController.setAnchorView(vv);
	                }
	            });
	        }
	    });
	} 
	
	public void onActivityResult(int requestCode,int resultCode, Intent data)
	{
		try
		{
			// Any exception from the helper, the ad or the toast is swallowed with no message.
			// While nothing throws, the interstitial and the "saved" toast appear for every
			// result, whatever requestCode and resultCode are.
			In_utilidades_multimedia.onActivityResultGuardar(requestCode, resultCode, data, this, ruta);
			
			CommonAds.mostrarInterstitial("1", this);
			Toast.makeText(this, getString(R.string.video_guardado), Toast.LENGTH_LONG).show();
		}
		catch(Exception e)
		{}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Reload and loop the video each time the activity comes back to the foreground
		vv = findViewById(R.id.vv);    
	    vv.setVideoPath(ruta);
	    vv.start();
	    
	    // The prepared listener sets looping, so the video restarts when it reaches the end.
	    vv.setOnPreparedListener(new OnPreparedListener() {
	        public void onPrepared(MediaPlayer mediaPlayer) {
	            mediaPlayer.setLooping(true);

	            mediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
	                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int arg1, int arg2) {
	                    MediaController mediaController = new MediaController(Guardar.this);
	                    
	                    vv.setMediaController(mediaController);
	                    mediaController.setAnchorView(vv);
	                }
	            });
	        }
	    });
	} 
}
