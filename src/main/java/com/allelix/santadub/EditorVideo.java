/*
 * Runs the dubbing editor for one video, taken either from a bundled raw resource chosen by the
 * "indice" extra or, when no such resource exists, from a video the user picks in the gallery.
 * onCreate builds an In_utilidades_multimedia helper, then wires every button to it: play/pause,
 * master mute, voice recording, export, and eighteen sound-effect buttons. The selected effect is
 * kept in efecto_seleccionado and is shared by the selection callback, the volume slider, the mute
 * and delete buttons and ocultarSubmenus. Popups and submenus are plain views shown and hidden by
 * visibility, and onBackPressed closes them one layer at a time before offering the exit popup.
 */
package com.allelix.santadub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ads.server.toptrendingapps.CommonAds;

public class EditorVideo extends Activity
{
    /**
     * Flipped on every tap of the play button, which then picks the icon and calls play or pause;
     * playerListener also sets the same icon when the helper reports a change.
     */
    private boolean playing = false;

    In_utilidades_multimedia multimediaUtils;
    In_utilidades_multimedia.Efecto efecto_seleccionado;
    In_utilidades_multimedia.PlayerListener playerListener;

    /**
     * The volume slider's track and its draggable handle; both are set in
     * cargarFuncionalidadManejadorEditorEfectos and read by ajustarManejador.
     */
    View contenedor,manejador;
    /**
     * Rightmost X of the handle (track width minus handle width); stays 0 until the first layout
     * pass has measured the views.
     */
    int x_max = 0;

    /**
     * Which tab is shown: false means the recording submenu, true means the effects submenu; read
     * by cambiarTab.
     */
    public boolean efectos = false;
    int indice_video;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView, which is why this runs ahead of
        // the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_video);

        In_utilidades_multimedia.COLOR_FONDO = Color.parseColor("#ffffff");
        //CARGAMOS LOS ANUNCIOS
        CommonAds.mostrarBanner(findViewById(R.id.banner),"1",this);
        CommonAds.mostrarInterstitial("1", this);

        //SI TIENE LA VERSION PREMIUM LE QUITAMOS LOS ASPAS DE LOS EFECTOS
        if(In_InappManager.isComprado("com.allelix.santadub.full",this))
        {
            //LE QUITAMOS LOS ASPAS A LA TIENDA QUE AHORA ESTA LIBRE!!
            quitarPremiumEfectos();
        }

        // The gallery entry passes -1, so the name becomes "video_-1"; getIdentifier finds no such
        // raw resource and returns 0, which sends control to the gallery picker below.
        indice_video = getIntent().getExtras().getInt("indice");
        int id_video = getResources().getIdentifier("video_"+indice_video,"raw",getPackageName());
        playerListener = new In_utilidades_multimedia.PlayerListener() {
            @Override
            public void onPlay() {
                ((ImageView)findViewById(R.id.play)).setImageResource(R.drawable.grabacion_pause);
            }

            @Override
            public void onPause() {
                ((ImageView)findViewById(R.id.play)).setImageResource(R.drawable.grabacion_play);
            }
        };

        // A positive id means a bundled video; otherwise the helper is not built here but in
        // onActivityResult once the user has chosen a file.
        if(id_video > 0){
            multimediaUtils = new In_utilidades_multimedia(this, findViewById(R.id.vv),id_video,findViewById(R.id.contenedor_barra));
            multimediaUtils.setEfectosListener(new In_utilidades_multimedia.EfectosListener() {
                @Override
                public void onEfectoSeleccionado(In_utilidades_multimedia.Efecto efecto) {
                    efectoSeleccionado(efecto);
                }
            });
            multimediaUtils.setPlayerListener(playerListener);
        }
        else{
            In_utilidades_multimedia.cargarVideoDesdeGaleria(this);
        }

        findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = !playing;
                ImageView playView = findViewById(R.id.play);
                if(playing)
                {
                    playView.setImageResource(R.drawable.grabacion_play);
                    multimediaUtils.play();
                }
                else
                {
                    playView.setImageResource(R.drawable.grabacion_pause);
                    multimediaUtils.pause();
                }
            }
        });
        findViewById(R.id.tabs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                efectos = !efectos;
                cambiarTab();
            }
        });
        findViewById(R.id.sonido_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView sonidoView = findViewById(R.id.sonido_video);
                //EL VOLUME ES MAYOR QUE 0, SE PONE LA IMAGEN DE SONIDO SILENCIADO
                if(multimediaUtils.getVolumen() > 0){
                    sonidoView.setImageResource(R.drawable.grabacion_audio_off);
                    multimediaUtils.mute();
                }
                //SE PONE LA IMAGEN DE SONIDO ACTIVADO
                else{
                    sonidoView.setImageResource(R.drawable.grabacion_audio_on);
                    multimediaUtils.setVolumen(1);
                }
            }
        });
        findViewById(R.id.grabar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //SI SE ESTA GRABANDO SE DETIENE
                if(multimediaUtils.isRecording()){
                    multimediaUtils.stopRecord();
                    ((ImageView)findViewById(R.id.grabar)).setImageResource(R.drawable.grabacion_grabar_verde);
                    findViewById(R.id.animacion_grabar).setAlpha(0.0f);
                }
                else
                {
                    // The listener passed here resets the button and the indicator when recording
                    // stops without a tap on this button.
                    multimediaUtils.startRecord(R.drawable.grabacion_marcador_voz, new In_utilidades_multimedia.RecordListener() {
                        @Override
                        public void OnStopListener() {
                            //SE AVISA AL STOP
                            ((ImageView)findViewById(R.id.grabar)).setImageResource(R.drawable.grabacion_grabar_verde);
                            findViewById(R.id.animacion_grabar).setAlpha(0.0f);
                        }
                    });
                    // The red icon and the pulsing indicator are shown only when startRecord has
                    // really begun recording.
                    if(multimediaUtils.isRecording())
                    {
                        ((ImageView)findViewById(R.id.grabar)).setImageResource(R.drawable.grabacion_grabar_rojo);
                        findViewById(R.id.animacion_grabar).setAlpha(1.0f);
                    }
                }
            }
        });
        findViewById(R.id.siguente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading popup stays visible until the helper reports the finished file path,
                // which is then handed to Guardar as the "ruta" extra.
                findViewById(R.id.popup_cargando).setVisibility(View.VISIBLE);
                multimediaUtils.convertir_a_mp4(EditorVideo.this, new In_utilidades_multimedia.VideoGeneratorListener() {
                    @Override
                    public void onVideoGenerado(String ruta_archivo) {
                        findViewById(R.id.popup_cargando).setVisibility(View.GONE);
                        Intent intent = new Intent(EditorVideo.this, Guardar.class);
                        intent.putExtra("ruta",ruta_archivo);
                        startActivity(intent);
                    }
                });
            }
        });
        // An empty listener makes the loading popup take the clicks, so the controls under it
        // cannot be used during the export.
        findViewById(R.id.popup_cargando).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.mute_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(efecto_seleccionado == null) return;
                efecto_seleccionado.setVolumen(0);
                // Moves the handle to the far left, matching the zero volume just set.
                ajustarManejador(0);
            }
        });
        findViewById(R.id.eliminar_efecto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.popup_borrar).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.confirmar_popup_borrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // After removing the effect, onBackPressed sees popup_borrar visible and only
                // hides it.
                multimediaUtils.eliminarEfectoSonido(efecto_seleccionado);
                efecto_seleccionado = null;
                onBackPressed();
            }
        });
        findViewById(R.id.cerrar_popup_borrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // An empty listener so taps on the exit popup's backdrop do not reach the views below it.
        findViewById(R.id.popup_salir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.cerrar_popup_salir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.popup_salir).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.confirmar_popup_salir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditorVideo.this, ElegirVideo.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.cerrar_popup_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.popup_tienda).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.abrir_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditorVideo.this, Tienda.class);
                startActivity(intent);
            }
        });

        cargarFuncionalidadBotonesEfectos();
        cargarFuncionalidadManejadorEditorEfectos();
        cargarAnimacionGrabar();
    }

    /**
     *  QUITAR ASPAS PREMIUM DE LOS EFECTOS (SF)
     */
    public void quitarPremiumEfectos(){
        //LO PONEMOS LIBRE
        ((ImageView)findViewById(R.id.premium_sf7)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf8)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf9)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf10)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf11)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf12)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf13)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf14)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf15)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf16)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf17)).setImageResource(R.drawable.grabacion_base_emojis_free);
        ((ImageView)findViewById(R.id.premium_sf18)).setImageResource(R.drawable.grabacion_base_emojis_free);
    }

    /**
     * Builds an endless pulse on the recording indicator: each second it grows from 1.0 to 1.5
     * times its size around its centre while fading from opaque to transparent. The animation runs
     * from the start; the record button only switches the view's own alpha between 0 and 1 to hide
     * or show it.
     */
    public void cargarAnimacionGrabar(){

        ImageView grabar = findViewById(R.id.animacion_grabar);

        ScaleAnimation redimensionar = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        redimensionar.setDuration(1000);                  // animation duration in milliseconds
        redimensionar.setFillAfter(true);
        redimensionar.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alpha = new AlphaAnimation(1.0f,0.0f);
        alpha.setDuration(1000);                  // animation duration in milliseconds
        alpha.setRepeatCount(Animation.INFINITE);

        AnimationSet as = new AnimationSet(true);
        as.setFillEnabled(true);
        as.setInterpolator(new LinearInterpolator());
        as.addAnimation(redimensionar);
        as.addAnimation(alpha);
        as.setRepeatCount(Animation.INFINITE);

        grabar.startAnimation(as);
    }

    /**
     * Places the handle for a volume from 0 to 1 by scaling the free track width; for a 300 px
     * track and a 40 px handle, 0.5 puts it at X 130.
     */
    public void ajustarManejador(float relativo){
        int maxWidth = contenedor.getWidth()-manejador.getWidth();
        manejador.setX(maxWidth*relativo);
    }

    /*
    *   CARGA EL SISTEMA DE TOUCH DEL VOLUMEN DE LOS EFECTOS
     */
    public void cargarFuncionalidadManejadorEditorEfectos()
    {
        // The track and handle widths are 0 until layout, so x_max is computed in a one-shot
        // global layout listener.
        contenedor = findViewById(R.id.contenedor_manejador_volumen);
        manejador = findViewById(R.id.manejador_volumen);
        //CALCULAR VALORES MAXIMOS DE TOUCH SEGUN EL CONTENEDOR PADRE DEL MANEJADOR
        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // Removing the listener at once keeps this setup from running on every later
                // layout pass.
                contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                x_max = contenedor.getWidth()-manejador.getWidth();
                // The handle starts at the right end, the position for full volume.
                manejador.setX(x_max);

                // The edit submenu is hidden only after the widths have been read.
                findViewById(R.id.submenu_edicion).setVisibility(View.GONE);
                contenedor.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        //NO HAY NINGUN EFECTO SELECCIONADO!
                        if(efecto_seleccionado == null){
                            // Returning false leaves the touch unhandled while no effect is
                            // selected.
                            return false;
                        }
                        float posX = motionEvent.getX();
                        // Centres the handle under the finger and clamps it to the track; with
                        // x_max 260 and a 40 px handle, a touch at 150 gives 130, and a touch at
                        // 10 gives -10, clamped to 0.
                        float x = Math.max(0, posX-(manejador.getWidth()/2));
                        x = Math.min(x_max, x);
                        manejador.setX(x);
                        if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                            // The volume is stored only when the finger lifts; while dragging,
                            // only the handle moves. A handle at 130 of 260 gives volume 0.5.
                            float relativo = (x/x_max);
                            efecto_seleccionado.setVolumen(relativo);
                            return false;
                        }
                        else {
                            // Returning true on the down and move events keeps the later events of
                            // the gesture coming to this listener.
                            return true;
                        }
                    }
                });
            }
        });
    }

    /*
        METODO PARA CARGAR LA FUNCIONALIDAD DE LOS BOTNES DE LOS EFECTOS DE SONIDO
     */
    public void cargarFuncionalidadBotonesEfectos(){
        // Binds eighteen effects by name: button i is view "sf"+i with add button "add"+i, and
        // uses the 0-based drawable "marcador_"+(i-1) and raw sound "sf_"+(i-1); for i = 7 that is
        // sf7, add7, marcador_6 and sf_6.
        for(int i = 1; i<= 18; i++)
        {
            int id_efecto = getResources().getIdentifier("sf"+i,"id",getPackageName());
            int id_add = getResources().getIdentifier("add"+i,"id",getPackageName());
            int id_marcador = getResources().getIdentifier("marcador_"+(i-1),"drawable",getPackageName());
            int id_audio = getResources().getIdentifier("sf_"+(i-1),"raw",getPackageName());

            View v_boton = findViewById(id_efecto);
            View b_add = findViewById(id_add);

            // The loop counter changes each pass, so the anonymous listener cannot capture it; the
            // values are copied into its own fields through the chained setter.
            v_boton.setOnClickListener(new View.OnClickListener() {
                int indice,id_audio;
                @Override
                public void onClick(View view) {
                    // Previews the sound and reveals only this effect's add button, after hiding
                    // the others.
                    ocultarBotonesAdd();
                    In_utilidades_multimedia.reproducirSonido(id_audio,EditorVideo.this);
                    int id_add = getResources().getIdentifier("add"+indice,"id",getPackageName());
                    findViewById(id_add).setVisibility(View.VISIBLE);
                }
                public View.OnClickListener setIndice(int indice,int id_audio){ this.indice = indice;this.id_audio = id_audio;return this; }

            }.setIndice(i,id_audio));

            b_add.setOnClickListener(new View.OnClickListener() {
                int indice,id_recurso,id_audio;
                @Override
                public void onClick(View view) {
                    ocultarBotonesAdd();
                    //LOS EFECTOS A PARTIR DEL 7 SON PREMIUM
                    if(indice > 6 && !In_InappManager.isComprado("com.allelix.santadub.full",EditorVideo.this)){
                        findViewById(R.id.popup_tienda).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Adds the effect with its marker drawable and sound; the helper later
                        // reports taps on that marker through the EfectosListener, which leads to
                        // efectoSeleccionado.
                        multimediaUtils.addEfectoSonido(id_recurso,id_audio);
                    }
                }
                public View.OnClickListener setIds(int id_recurso,int id_audio,int indice){
                    this.indice        = indice;
                    this.id_recurso    = id_recurso;
                    this.id_audio      = id_audio;
                    return this;
                }

            }.setIds(id_marcador,id_audio,i));
        }
    }
    /**
     * Hides all eighteen add buttons; it expects the layout to define add1 to add18.
     */
    public void ocultarBotonesAdd(){
        for(int i = 1; i<= 18; i++) {
            int id_add = getResources().getIdentifier("add"+i,"id",getPackageName());
            findViewById(id_add).setVisibility(View.GONE);
        }
    }

    /*
        METODO CUANDO SE SELECCIONA UN EFECTO DE SONIDO PARA CARGAR LOS DATOS DEL VOLUMEN
    */
    public void efectoSeleccionado(In_utilidades_multimedia.Efecto efecto)
    {
        //MOSTRAR SUBMENU DE EDICION GENERAL
        ocultarSubmenus();
        // ocultarSubmenus has already hidden everything, so only the edit submenu is left visible.
        findViewById(R.id.submenu_edicion).setVisibility(View.VISIBLE);
        if(efecto_seleccionado != null){
            efecto_seleccionado.marcador.setAlpha(1.0f);
        }
        efecto_seleccionado = efecto;
        // Half alpha marks which effect marker is being edited; the previous one was restored to
        // full alpha above.
        efecto.marcador.setAlpha(0.5f);
        // The slider is placed from the effect's stored volume, so it shows that effect's level
        // rather than the last drag.
        ajustarManejador(efecto.getVolumen());
    }
    /**
     * Hides all submenus and add buttons, then shows the submenu and tab icon that match efectos.
     */
    public void cambiarTab(){
        ocultarSubmenus();
        ocultarBotonesAdd();
        if(!efectos) {
            findViewById(R.id.submenu_grabar).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.tabs)).setImageResource(R.drawable.grabar_on);
        }
        else {
            findViewById(R.id.submenu_efectos).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.tabs)).setImageResource(R.drawable.efectos_on);
        }
    }

    public void ocultarSubmenus(){
        // Restores the selected marker to full alpha, since leaving the edit view drops the dimmed
        // highlight.
        if(efecto_seleccionado != null){
            efecto_seleccionado.marcador.setAlpha(1.0f);
        }
        findViewById(R.id.submenu_efectos).setVisibility(View.GONE);
        findViewById(R.id.submenu_grabar).setVisibility(View.GONE);
        findViewById(R.id.submenu_edicion).setVisibility(View.GONE);
    }

    /**
     * Handles one layer per press, in a fixed order: the delete popup, then the store popup, then
     * the edit submenu, which returns to the effects tab. Only when none of them is open does it
     * show or hide the exit popup, whose confirm button goes back to ElegirVideo.
     */
    @Override
    public void onBackPressed() {
        if(findViewById(R.id.popup_borrar).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.popup_borrar).setVisibility(View.GONE);
        }
        else if(findViewById(R.id.popup_tienda).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.popup_tienda).setVisibility(View.GONE);
        }
        else if(findViewById(R.id.submenu_edicion).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.submenu_edicion).setVisibility(View.GONE);
            efectos = true;
            cambiarTab();
        }
        else
        {
            if (findViewById(R.id.popup_salir).getVisibility() == View.VISIBLE)
                findViewById(R.id.popup_salir).setVisibility(View.GONE);
            else
                findViewById(R.id.popup_salir).setVisibility(View.VISIBLE);
        }
    }

    /*
    *    ONACTIVITYRESULT SELECCION DE LA GALERIA
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The helper turns the picker's result into a Uri; a null Uri covers both a cancelled pick
        // and a failure.
        Uri uri = In_utilidades_multimedia.onActivityResultVideo(requestCode, resultCode, data,this);
        //EL USUARIO HA SELECCIONADO UN VIDEO DESDE LA GALERIA
        if(uri != null){
            // Builds the helper on the chosen file and attaches the same two listeners used for
            // bundled videos, so both paths behave alike from here on.
            multimediaUtils = new In_utilidades_multimedia(this, findViewById(R.id.vv),uri,findViewById(R.id.contenedor_barra));
            multimediaUtils.setEfectosListener(new In_utilidades_multimedia.EfectosListener() {
                @Override
                public void onEfectoSeleccionado(In_utilidades_multimedia.Efecto efecto) {
                    efectoSeleccionado(efecto);
                }
            });
            multimediaUtils.setPlayerListener(playerListener);
        }
        //USUARIO NO HA SELECCIONADO NINGUN VIDEO, O HA OCURRIDO UN ERROR
        else{
            // With no video there is nothing to edit, so control goes back to the video list and
            // this screen closes.
            startActivity(new Intent(this, ElegirVideo.class));
            finish();
        }
    }
}
