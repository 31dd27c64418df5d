/*
 * Wraps a VideoView and its MediaPlayer in an editor with a scrolling timeline. The timeline has
 * one thumbnail per second of video, a fixed centre line for the current time, and a row of marker
 * images for sound effects and microphone recordings, each tied to a video time in milliseconds. A
 * Handler ticker moves the timeline while the video plays and starts an effect's own MediaPlayer
 * when playback passes its time, using the time-sorted effect list and a cursor index. The effects
 * and the volume set on the player then drive an FFmpeg command that mixes their audio into a copy
 * of the video. Static helpers cover gallery picking, saving through the document picker, sharing
 * through a FileProvider, copying into cache or the public Movies folder, side-by-side composition
 * of two videos and permission requests.
 */
package com.allelix.santadub;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.arthenica.ffmpegkit.ExecuteCallback;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class In_utilidades_multimedia {

    /**
     * Background colour, centre-line colour and centre-line thickness in pixels for the timeline.
     * They are public static and not final, so they are shared by every instance and read only
     * when cargarSeekThumbBar builds the bar; a change affects the next build only.
     */
    public static int COLOR_FONDO = Color.WHITE, COLOR_BARRA_CENTRAL = Color.BLACK, GROSOR_BARRA_CENTRAL =3;
    /**
     * Milliseconds of video per pixel of timeline. With 10, a 60000 ms video gives a 6000 px bar,
     * and one second spans 100 px, which matches the fixed 100 px thumbnail width used in
     * cargarMiniaturasBarra.
     */
    public static int ZOOM_BARRA_VIDEO = 10;

    /**
     * Request codes the callers must pass back unchanged: onActivityResultGuardar,
     * onActivityResultVideo and the microphone permission request each match on their own code.
     */
    public static final int SAVE_REQUEST_CODE = 764;
    public static final int REQUEST_TAKE_GALERIA_VIDEO = 5521;
    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1532;

    /**
     * cargarSeekThumbBar builds the timeline only when the player is prepared and the container
     * has been laid out. barra_cargada turns true only after the thumbnail thread has added every
     * frame.
     */
    private boolean flag_video_preparado=false, flag_thumb_container_preparado=false, barra_cargada;
    /**
     * Static, so it is shared by all instances. It is set by the resource constructor, by
     * onActivityResultVideo and by that method's FFmpeg callback, and it is read by
     * generarComandoFFMPEG as FFmpeg input 0.
     */
    private static String input_video_uri;
    private Activity activity;
    private Handler handler_posicion_barra;
    private Runnable actualizador_posicion_barra;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mRecorder;
    private MediaMetadataRetriever mediaMetadataRetriever = null;
    /**
     * volumen mirrors the level last given to the player and is written into the FFmpeg filter.
     * pos_inicio_grabacion is the centre line's x in bar coordinates when recording began.
     * volumen_antes_grabacion is restored when recording ends or fails.
     */
    private float volumen=1.0f, pos_inicio_grabacion, volumen_antes_grabacion;
    private boolean recording=false;
    /**
     * ms_inicio_grabacion is the video position in ms at which the current recording started;
     * stopRecord uses it as the new effect's time.
     */
    private int id_video, duracion_video, ms_inicio_grabacion, id_res_marcador_grabacion;
    private String path, nombre_archivo;
    /**
     * Set by the convertir_a_mp4 callback to the output path, on the FFmpeg callback thread rather
     * than the UI thread.
     */
    String  ruta_ultimo_archivo_generado = "";
    /**
     * Drag state: ini_t_x is the finger x and ini_x the bar x at touch down, offset_x is the
     * finger travel, and x_min is half the container width, where the centre line sits.
     */
    private float ini_x=0, ini_t_x = 0, offset_x = 0, x_min=0;
    /**
     * cargarSeekThumbBar overwrites this with a tenth of the container width, so 200 only holds
     * until the bar is built.
     */
    private int margen_barra = 200;// margen en pixeles a cada lado de la barra para poder acceder a cualquier parte
    /**
     * delay is the ticker period in ms. pos_ant is the video position seen at the previous tick.
     * indice_array_efectos is the cursor into lista_efectos, and play, pause and seeks reset it to
     * 0 so the ticker rescans.
     */
    private int delay = 50, pos_ant=0, indice_array_efectos=0;
    private LinearLayout contenedor_barra;
    private FrameLayout contenedor_marcadores, contenedor_minis, zona_barra;
    private EfectosListener efl;
    private RecordListener rl=null;
    private PlayerListener pl=null;
    /**
     * Kept sorted by ms after each add. The ticker's cursor needs that order, and
     * generarComandoFFMPEG numbers effect i as FFmpeg input i+1.
     */
    private ArrayList<Efecto> lista_efectos = new ArrayList<>();

    /**
     * limpiarCache runs before copyResourceToCache; the other order would delete the fresh copy of
     * the video, which FFmpeg later reads from input_video_uri. The timeline is built only when a
     * container is passed.
     */
    public In_utilidades_multimedia(Activity actividad, VideoView vv, int id_video, FrameLayout seek_thumb_container){
        limpiarCache(actividad);
        this.activity=actividad;
        this.id_video = id_video;
        // The android.resource URI is what the VideoView plays. For an id of 0 or less, path stays
        // null.
        if(id_video>0) path = "android.resource://" + actividad.getPackageName() + "/" + id_video;
        // If the resource cannot be opened, copyResourceToCache returns "" and FFmpeg input 0
        // becomes an empty path.
        input_video_uri=copyResourceToCache(actividad, id_video,"mp4");
        if(seek_thumb_container!=null) loadVideoFromResourcesToVideView(vv, seek_thumb_container);
    }

    /**
     * Unlike the resource constructor, this one leaves input_video_uri as it was, so conversion
     * uses the static value last set by another instance or by onActivityResultVideo.
     */
    public In_utilidades_multimedia(Activity actividad, VideoView vv, Uri uri_video, FrameLayout seek_thumb_container){
        limpiarCache(actividad);
        this.activity=actividad;
        // Only the URI's path component is kept here; playback and frame extraction below use the
        // full URI.
        path=uri_video.getPath();
        if(seek_thumb_container!=null) loadVideoFromUriToVideView(vv, seek_thumb_container, uri_video);
    }
    //////////////////////////////////////////////    STATIC    /////////////////////////////////////////////////////////////
    public static void cargarVideoEnVideoView(VideoView vv, File f, boolean with_controller, boolean autoplay, int track_audio, MediaPlayer.OnCompletionListener ocl){
        Context c=vv.getContext();
        vv.setVideoPath(f.getPath());
        if(ocl!=null) vv.setOnCompletionListener(ocl);
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A track index of 0 or less keeps the player's default audio track.
                if(track_audio>0)mp.selectTrack(track_audio);

                if(with_controller){
                    // The MediaController is created and anchored once the video size is known, so
                    // it attaches to a view that already has dimensions; each size change creates
                    // a new controller.
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            MediaController mediaController = new MediaController(c);
                            vv.setMediaController(mediaController);
                            mediaController.setAnchorView(vv);
                        }
                    });

                }
            }
        });
        if(autoplay)vv.start();
    }

    /**
     * Convenience overload: default audio track (0) and no completion listener.
     */
    public static void cargarVideoEnVideoView(VideoView vv, int id_video, boolean with_controller, boolean autoplay){
        cargarVideoEnVideoView( vv,  id_video, with_controller,  autoplay,0, null);
    }
    /**
     * Same flow as the File overload, but the source is the android.resource URI built from the
     * app package and the raw resource id.
     */
    public static void cargarVideoEnVideoView(VideoView vv, int id_video, boolean with_controller, boolean autoplay, int track_audio, MediaPlayer.OnCompletionListener ocl){
        Context c=vv.getContext();
        String video= "android.resource://" + c.getPackageName() + "/" + id_video;
        vv.setVideoPath(video);

        if(ocl!=null) vv.setOnCompletionListener(ocl);

        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if(track_audio>0)mp.selectTrack(track_audio);

                if(with_controller){
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            MediaController mediaController = new MediaController(c);
                            vv.setMediaController(mediaController);
                            mediaController.setAnchorView(vv);
                        }
                    });

                }
            }
        });
        if(autoplay)vv.start();
    }

    //////////////////////////////////////////////    VISTA    /////////////////////////////////////////////////////////////
    public void setEfectosListener(EfectosListener efl){
        this.efl=efl;
    }

    public void setPlayerListener(PlayerListener pl){
        this.pl=pl;
    }

    public Efecto addEfectoSonido(int id_res_marcador, int id_res_sonido){
        // Bar x is negative once scrolled, so -x + half the visible width is the centre line's
        // position in bar coordinates. With a 1000 px container and bar x = -300, the marker goes
        // at 800 px from the bar's left edge.
        float pos_central_barra = -contenedor_barra.getX() +  zona_barra.getWidth()/2;

        ImageView iv_marcador = new ImageView(contenedor_barra.getContext());
        Bitmap src = BitmapFactory.decodeResource(activity.getResources(), id_res_marcador);
        // The marker is scaled to the marker row's height with the bitmap's aspect ratio kept: a
        // 200x100 bitmap in a 50 px row becomes 100x50.
        float ratio = (float)src.getWidth()/(float)src.getHeight();
        int width =  (int)((float)contenedor_marcadores.getHeight()*ratio);
        int height = contenedor_marcadores.getHeight();
        iv_marcador.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        iv_marcador.setImageResource(id_res_marcador);
        // Shifting by half the width centres the marker on the centre line.
        iv_marcador.setX(pos_central_barra-width/2);
        contenedor_marcadores.addView(iv_marcador);
        // The effect's time is the player's current position, so mediaPlayer must already be set
        // by onPrepared; otherwise this throws.
        Efecto ef =  new Efecto(mediaPlayer.getCurrentPosition(), id_res_marcador, id_res_sonido, iv_marcador);
        lista_efectos.add(ef);
        // The anonymous listener gets the effect through setEfecto because the local ef is read
        // inside it. A tap pauses the video before reporting the effect.
        iv_marcador.setOnClickListener(new View.OnClickListener() {
            Efecto ef;
            @Override
            public void onClick(View v) {
                pause();
                if(efl!=null)efl.onEfectoSeleccionado(ef);
            }
            public View.OnClickListener setEfecto(Efecto ef){
                this.ef=ef;
                return this;
            }
        }.setEfecto(ef));
        // Re-sorting is needed because the new effect may lie before existing ones, and the ticker
        // walks the list in time order.
        ordenarEfectosPorTiempo();
        return ef;
    }

    /**
     * Removes the effect from both the list and the marker row, so it no longer plays or reaches
     * the FFmpeg command.
     */
    public void eliminarEfectoSonido(Efecto ef){
        lista_efectos.remove(ef);
        contenedor_marcadores.removeView(ef.marcador);
    }

    /**
     * Ignored while recording or before the player is prepared. The cursor goes back to 0 and
     * pos_ant to the current position, so the ticker skips effects before this point and fires
     * those after it. Exceptions are swallowed.
     */
    public void play(){
        try {
            if(recording) return;
            if(mediaPlayer==null)return;
            if(pl!=null) pl.onPlay();

            indice_array_efectos=0;
            pos_ant=mediaPlayer.getCurrentPosition();
            mediaPlayer.start();

        }catch (Exception e){}
    }

    /**
     * Same guards and cursor reset as play. A recording in progress blocks this, which is why
     * stopRecord clears recording before calling it.
     */
    public void pause(){
        if(recording) return;
        if(mediaPlayer==null)return;
        if(pl!=null) pl.onPause();

        indice_array_efectos=0;
        pos_ant=mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
    }

    public void mute(){
        if(mediaPlayer==null)return;
        // Toggles between silent and full only: any level other than 0, such as 0.5, becomes 0,
        // and 0 becomes 1.
        if(volumen==0) volumen=1; else volumen=0;
        mediaPlayer.setVolume(volumen,volumen);
    }

    public float getVolumen(){
        return volumen;
    }

    public void setVolumen(float volumen){
        try {
            // With no prepared player, the new level is not even stored.
            if(mediaPlayer==null)return;
            this.volumen=volumen;
            mediaPlayer.setVolume(volumen,volumen);
        }catch (Exception e){}
    }

    public void startRecord(int id_res_marcador){
        startRecord( id_res_marcador, null);
    }


    /**
     * Needs microphone permission. Without it, the permission is requested and nothing starts, so
     * the caller must call again after the grant. With it, the video is muted, a 3GP/AMR-NB file
     * is recorded under the app's external files dir, the start time and centre position are
     * saved, and the video plays.
     */
    public void startRecord(int id_res_marcador, RecordListener rl){
        try {
            if (CheckPermissions()) {
                 this.rl=rl;
                 this.id_res_marcador_grabacion=id_res_marcador;

                volumen_antes_grabacion = volumen;
                // The video is muted so its sound is not picked up by the microphone; stopRecord
                // or the catch restores volumen_antes_grabacion.
                setVolumen(0);

                nombre_archivo = activity.getExternalFilesDir(null).getAbsolutePath();
                nombre_archivo += "/record_" + System.currentTimeMillis()+".3gp";
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setOutputFile(nombre_archivo);
                // A failed prepare is only logged; the start call below then throws, and the outer
                // catch restores the volume.
                try {mRecorder.prepare();} catch (IOException e) {
                    Log.e(activity.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: prepare() failed"); }

                // Both start values are taken before play(), so the new effect is placed where
                // recording began, not where the bar is when it ends.
                this.ms_inicio_grabacion = mediaPlayer.getCurrentPosition();
                this.pos_inicio_grabacion = -contenedor_barra.getX() +  zona_barra.getWidth()/2;
                mRecorder.start();
                // play() must run before recording is set to true, because play returns at once
                // while recording is true.
                play();
                recording=true;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION_CODE);
            }
        }catch (Exception e){setVolumen(volumen_antes_grabacion);}
    }

    /**
     * Clears recording first so the later pause() is not blocked. It notifies the listener, stops
     * and releases the recorder, pauses, adds the file as an effect at the saved start, and
     * restores the volume. The ticker also calls this when playback stops.
     */
    public void stopRecord(){
        try {
            if(!recording) return;
            recording = false;
            if(rl!=null) rl.OnStopListener();
            mRecorder.stop();
            mRecorder.release();
            pause();

            addGrabacion(ms_inicio_grabacion, id_res_marcador_grabacion, nombre_archivo);
            setVolumen(volumen_antes_grabacion);
        }catch (Exception e){setVolumen(volumen_antes_grabacion);}
    }

    public boolean isRecording(){
        return recording;
    }

    /**
     * Opens a chooser for any video type; the result arrives through onActivityResultVideo with
     * REQUEST_TAKE_GALERIA_VIDEO.
     */
    public static void cargarVideoDesdeGaleria(Activity actividad){
        Intent i = new Intent();
        i.setType("video/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        actividad.startActivityForResult(Intent.createChooser(i, "Select Video"), REQUEST_TAKE_GALERIA_VIDEO);
    }

    /**
     * Returns the picked URI for a successful gallery result and null otherwise. As a side effect
     * it starts an FFmpeg copy of the video into the app data folder "generado".
     */
    public static Uri onActivityResultVideo(int requestCode, int resultCode, Intent data, Activity actividad){
        if (requestCode == REQUEST_TAKE_GALERIA_VIDEO) {
            if(resultCode == Activity.RESULT_OK &&  data != null){
                Uri uri = data.getData();
                switch (requestCode){
                    default:
                        try{
                            // FFmpegKit turns the content URI into a path FFmpeg can read.
                            // input_video_uri holds it until the copy finishes.
                            input_video_uri=FFmpegKitConfig.getSafParameterForRead(actividad, data.getData());
                            File cache = new File(actividad.getDataDir().getAbsolutePath() + File.separator + "In_utilidades_multimedia" + File.separator + "generado");
                            if(!cache.exists()) cache.mkdirs();
                            // A millisecond timestamp name keeps successive copies apart, and
                            // getArchivosGenerados later lists them.
                            String nombre_destino = System.currentTimeMillis() + ".mp4";
                            String ruta_destino = cache + File.separator + nombre_destino;
                            // Stream copy of video and audio: the file is remuxed into MP4 without
                            // re-encoding, so it is fast and keeps quality.
                            String copia = "-i " + input_video_uri + " -c:v copy -c:a copy " + ruta_destino;
                            Log.d(actividad.getPackageName(),"IN_UTILIDADES_MULTIMEDIA: copiado archivo: " + ruta_destino);
                            // The copy runs asynchronously; the URI is returned before it ends,
                            // and the callback then points input_video_uri at the copy whatever
                            // the session result.
                            FFmpegKit.executeAsync(copia, new ExecuteCallback() {
                                @Override
                                public void apply(Session session) {
                                    input_video_uri=ruta_destino;
                                }
                            });
                            return uri;

                        }catch (Exception e){
                            // On failure the error is logged and shown in a toast, and null is
                            // returned.
                            Log.d(actividad.getPackageName(),"IN_UTILIDADES_MULTIMEDIA: error copiando vídeo: " + e.toString());
                            Toast.makeText(actividad, e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        return null;
                    case  111:
                        actividad.getContentResolver().takePersistableUriPermission(uri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        AsyncTask async = new AsyncTask(actividad) {
                            @Override
                            public void doInBackground() {
                                try {
                                    OutputStream out = actividad.getContentResolver().openOutputStream(uri);
                                    InputStream in = new FileInputStream(input_video_uri);
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) != -1) {
                                        out.write(buf, 0, len);
                                    }
                                    in.close();
                                    out.flush();
                                    out.close();
                                } catch (IOException e) {
                                    Log.d(actividad.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: Error Occured" + e.getMessage());
                                }
                            }
                            @Override
                            public void onPostExecute() {
                            }
                        };
                        async.execute();
                        return null;
                }
            }
            return null;
        }else {
            return null;
        }
    }

    /**
     * Shares a path through the FileProvider with authority "<package>.provider". A path that
     * provider does not cover makes getUriForFile throw, which is only logged.
     */
    public static void compartirVideo(Activity actividad, String ruta_completa_destino){
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            Uri uri = FileProvider.getUriForFile(actividad, actividad.getPackageName() + ".provider", new File(ruta_completa_destino));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            actividad.startActivity(Intent.createChooser(shareIntent, actividad.getString(R.string.app_name)));
        }catch (Exception e){
            Log.d(actividad.getPackageName(),"IN_UTILIDADES_MULTIMEDIA: Error sharing->  " + e.toString());
        }
    }

    /**
     * Opens the create-document picker with an MP4 type and a timestamp title; the chosen URI
     * comes back through onActivityResultGuardar with SAVE_REQUEST_CODE.
     */
    public static void guardarVideo(Activity actividad){
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_TITLE, System.currentTimeMillis()+".mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION );
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION );
        actividad.startActivityForResult(intent, SAVE_REQUEST_CODE);
    }

    /**
     * The caller passes the path to save. That file is read on a background thread, so it must
     * still exist after this returns.
     */
    public static void onActivityResultGuardar(int requestCode, int resultCode, Intent data, Activity actividad, String ruta) {
        switch (requestCode) {
            case SAVE_REQUEST_CODE:
                // sin documento elegido (p. ej. dialogo cancelado) no hay nada que guardar
                if (resultCode != Activity.RESULT_OK || data == null) break;
                Uri uri = data.getData();
                // Persistable read/write permission is taken so the chosen document can still be
                // opened by the background copy.
                actividad.getContentResolver().takePersistableUriPermission(uri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AsyncTask async = new AsyncTask(actividad) {
                    @Override
                    public void doInBackground() {
                        try {
                            // Copies in 1 KB chunks from the file to the document until read
                            // returns -1; an IOException is only logged.
                            OutputStream out = actividad.getContentResolver().openOutputStream(uri);
                            InputStream in = new FileInputStream(ruta);
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            Log.d(actividad.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: Error Occured" + e.getMessage());
                        }
                    }
                    @Override
                    public void onPostExecute() {
                    }
                };
                async.execute();
                break;
        }
    }

    /**
     * Writes the mixed video into the cache temp folder. That folder is emptied when the next
     * instance is constructed, so the result only lasts until then unless it is copied elsewhere.
     */
    public void convertir_a_mp4(Activity actividad, VideoGeneratorListener vgl){
        String nombre_destino= System.currentTimeMillis() + ".mp4";
        File cache = new File(actividad.getCacheDir().getAbsolutePath() + File.separator + "In_utilidades_multimedia" + File.separator + "temp");
        if(!cache.exists()) cache.mkdirs();
        // The command is built with the bare file name, and the name is then replaced by the full
        // cache path. The timestamp name is what makes that textual replace hit only the output
        // argument.
        String comando_ffmpeg = generarComandoFFMPEG(nombre_destino);
        String ruta_completa_destino= new File(cache, nombre_destino).getAbsolutePath();
        comando_ffmpeg = comando_ffmpeg.replace(nombre_destino, ruta_completa_destino);
        Log.d(actividad.getPackageName(),"IN_UTILIDADES_MULTIMEDIA: running ffmpeg command: "+ comando_ffmpeg);
        // The callback runs when FFmpeg ends, whether it succeeded or not. The listener is posted
        // to the UI thread, so it may touch views.
        FFmpegKit.executeAsync(comando_ffmpeg, new ExecuteCallback() {
           @Override
           public void apply(Session session) {
               Log.d(actividad.getPackageName(),"IN_UTILIDADES_MULTIMEDIA: FFMPEG Ejecutado:  " + session.getAllLogsAsString());
                   ruta_ultimo_archivo_generado = ruta_completa_destino;
                   actividad.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {vgl.onVideoGenerado(ruta_completa_destino);}});
           }
       });
    }

    /**
     * Places two videos side by side at 720 px height, the first on the left and the second on the
     * right, with the second video's audio. Rotated sources count as portrait. Missing metadata
     * throws, which is logged, and the listener is not called.
     */
    public static void generarVideoPartido(Activity actividad, String ruta_video_arriba, String ruta_video_abajo, VideoGeneratorListener vgl){
        try {
        SharedPreferences prefe=actividad.getSharedPreferences("conf", Context.MODE_PRIVATE);
        MediaMetadataRetriever retriever= new MediaMetadataRetriever();
        // The first source is read from the "id" string in the "conf" preferences when it is set;
        // the argument is only the fallback.
        retriever.setDataSource(prefe.getString("id",ruta_video_arriba));
        String h            =retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String w            =retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String r            =retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        retriever.release();

        MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
        retriever2.setDataSource(ruta_video_abajo);
        String h2= retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String w2= retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String r2= retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        retriever2.release();

        double alto1,ancho1;
        // For a 90 or 270 degree rotation, stored width and height are swapped so the sizes match
        // the displayed orientation.
        if(r.compareTo("90")==0 || r.compareTo("270")==0) {
            alto1 = Double.parseDouble(w);
            ancho1 = Double.parseDouble(h);
            Log.i(actividad.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: mediaInformation.getSize(); h " + w + " w " + h+ " r " +r);
        }else{
            alto1 = Double.parseDouble(h);
            ancho1 = Double.parseDouble(w);
            Log.i(actividad.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: mediaInformation.getSize(); h " + h + " w " + w+ " r " +r);
        }
        double alto2,ancho2;
        if(r2.compareTo("90")==0 || r2.compareTo("270")==0) {
            alto2 = Double.parseDouble(w2);
            ancho2 = Double.parseDouble(h2);
            Log.i(actividad.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: mediaInformation2.getSize(); h " + w2 + " w " + h2+ " r " +r2);
        }else{
            alto2 = Double.parseDouble(h2);
            ancho2 = Double.parseDouble(w2);
            Log.i(actividad.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: mediaInformation2.getSize(); h " + h2 + " w " + w2+ " r " +r2);
        }

        // Each width is scaled to 720 px height. A 1920x1080 clip rotated 90 gives alto1 = 1920
        // and ancho1 = 1080, so 1080 / (1920 / 720) = 405 px; an unrotated 1280x720 clip gives
        // 1280 px, for a 1685x720 canvas.
        int h_grande=720,w_camara1=(int)Math.floor(ancho1 / (alto1/((double)h_grande))),w_camara2=(int)Math.floor(ancho2 / (alto2/((double)h_grande)));

        String nombre_destino= System.currentTimeMillis()+".mp4";
        File cache = new File(actividad.getDataDir().getAbsolutePath() + File.separator + "In_utilidades_multimedia" + File.separator + "generado");
        if(!cache.exists()) cache.mkdirs();
        String archivo_salida=new File(cache, nombre_destino).getAbsolutePath();
        // nullsrc makes a canvas of the summed width. Both inputs are rescaled to 720 high and
        // overlaid at x = 0 and x = w_camara1, and shortest=1 with -shortest ends output with the
        // shorter input. The second input's audio is copied into [aud] and mapped with the video.
        String mezcla="-ss 00:00:00.0000 -i " + ruta_video_arriba +" -ss 00:00:00.0000 -i "+ ruta_video_abajo + " -filter_complex \"[1:a]acopy[aud];nullsrc=size=" + (w_camara1+w_camara2) + "x" + h_grande + " [background];[0:v] setpts=PTS-STARTPTS, scale=-1:" + h_grande + " [left];[1:v] setpts=PTS-STARTPTS, scale=-1:" + h_grande + " [right];[background][left] overlay=shortest=1 [background+left];[background+left][right] overlay=shortest=1:x=" + w_camara1 + " [left+right]\" -shortest -crf 0 -qscale 0 -muxdelay 1000 -muxpreload 1000 -map '[left+right]' -map '[aud]' " + archivo_salida;

        Log.d(actividad.getPackageName(),"IN_UTILIDADES_MULTIMEDIA: running ffmpeg command: "+ mezcla);
        // The output path is passed in through setRuta. The listener is called on the FFmpeg
        // callback thread, not the UI thread, and then the temp cache is cleared; the output in
        // "generado" is not in that folder.
        FFmpegKit.executeAsync(mezcla, new ExecuteCallback() {
           String ruta;
           @Override
           public void apply(Session session) {
               Log.d(actividad.getPackageName(),"IN_UTILIDADES_MULTIMEDIA: FFMPEG Ejecutado:  " + session.getAllLogsAsString());
               vgl.onVideoGenerado(ruta);
               limpiarCache(actividad);
           }
            public ExecuteCallback setRuta(String ruta){
                this.ruta=ruta;
                return this;
            }
        }.setRuta(archivo_salida));
        }catch(Exception e){ Log.d(actividad.getPackageName(),"IN_UTILIDADES_MULTIMEDIA error => " + e.toString());}

    }

    public interface VideoGeneratorListener{ public void onVideoGenerado(String ruta);}

    /**
     * Copies a raw resource into the cache temp folder as res_<millis>.<extension>. It returns the
     * path, or "" if opening or creating fails.
     */
    public static String copyResourceToCache(Activity actividad, int id_res, String extension){
        try {
            InputStream entrada = actividad.getResources().openRawResource(id_res);
            File carpeta_temp = new File(actividad.getCacheDir().getAbsolutePath() + File.separator + "In_utilidades_multimedia" + File.separator + "temp");
            if (!carpeta_temp.exists()) carpeta_temp.mkdirs();
            String destino=carpeta_temp + File.separator + "res_" + System.currentTimeMillis() + "." + extension;
            FileOutputStream salida = new FileOutputStream(destino);
            byte[] bBuffer = new byte[1024];
            try {
                int leidos;
                // read returns -1 at end of stream, so the loop stops there.
                while ((leidos = entrada.read(bBuffer)) > 0) {
                    salida.write(bBuffer, 0, leidos);
                }
            } catch (Throwable e) {
                entrada.close();
                salida.close();
                return destino;
            }
            entrada.close();
            salida.close();
            return destino;
        }catch (Exception e){return  "";}
    }

    /**
     * Copies any readable content URI into the cache temp folder, always with an .mp4 extension;
     * returns "" on any failure.
     */
    public static String copiarEnTemporal(Activity actividad, Uri uri){
        try {
            File carpeta_temp = new File(actividad.getCacheDir().getAbsolutePath() + File.separator + "In_utilidades_multimedia" + File.separator + "temp");
            if (!carpeta_temp.exists()) carpeta_temp.mkdirs();
            InputStream entrada = actividad.getContentResolver().openInputStream(uri);
            String destino=actividad.getCacheDir() + File.separator + "In_utilidades_multimedia" + File.separator + "temp" + File.separator + "res_" + System.currentTimeMillis() + ".mp4";
            FileOutputStream salida = new FileOutputStream(destino);
            byte[] bBuffer = new byte[1024];
            try {
                int leidos;
                while ((leidos = entrada.read(bBuffer)) > 0) {
                    salida.write(bBuffer, 0, leidos);
                }
            } finally {
                entrada.close();
                salida.close();
            }
            return destino;
        }catch (Exception e){
            Log.d("aaa", "aaa: " + e.toString());
            return  "";
        }
    }

    /**
     * Lists the MP4 files in the app data folder "generado", newest first. Returns null on error,
     * for example when list() yields null.
     */
    public static ArrayList<File> getArchivosGenerados(Activity actividad){
        try {
           ArrayList<File> res = new ArrayList<>();
            File cache = new File(actividad.getDataDir().getAbsolutePath()+File.separator+"In_utilidades_multimedia"+File.separator+"generado");
            if(!cache.exists()) cache.mkdirs();
            String[] lista=cache.list();
            for(int i=0 ; i < lista.length; i++){
                // contains matches ".mp4" anywhere in the name, not only as the extension.
                if(lista[i].contains(".mp4")) res.add(new File(cache, lista[i]));
            }
            // Later lastModified sorts first: a file from 10:05 comes before one from 10:00.
            res.sort(new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if(o1.lastModified() <  o2.lastModified()) return 1;
                    if(o1.lastModified() >  o2.lastModified()) return -1;
                    return 0;
                }
            });

            return res;
        }catch (Exception e){
            e.printStackTrace();
            return null;}
    }

    public static Bitmap getMiniatura(File archivo_video){
        try {
            Bitmap ThumbImage=null;
            // From Android Q, a 300x300 bounded thumbnail is made from the File; older versions
            // use the MINI_KIND path variant. Returns null on failure.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                ThumbImage = ThumbnailUtils.createVideoThumbnail(archivo_video, new Size(300, 300), new CancellationSignal() );
            }else{
                ThumbImage = ThumbnailUtils.createVideoThumbnail(archivo_video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            }
            return ThumbImage ;
        }catch (Exception e){return null;}
    }

    /**
     * Copies the video to the public Movies folder and shares that copy through the FileProvider.
     * If the copy fails its path is "", the share throws, and the exception is swallowed.
     */
    public static void compartirVideo(Activity actividad, File archivo_video){
        String ruta_copia="";
        try{

            ruta_copia = copiarVideoACarpetaMovies(actividad, archivo_video);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(ruta_copia);
            sendIntent.setType("video/mp4");
            Uri uri = FileProvider.getUriForFile(actividad, actividad.getPackageName() + ".provider", file);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Share Vídeo");
            actividad.startActivity(Intent.createChooser(sendIntent, "choose one"));
        }catch (Exception e){ e.toString(); }
    }

    public static String guardarVideoEnGaleria(Activity actividad, File archivo_video){
        // Below API 33 the write permission is needed. When it is missing the request is started
        // and "" returned, so the caller must retry after the grant.
        if (Build.VERSION.SDK_INT < 33) {
            if (actividad.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(actividad, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return "";
            }
        }
        String ruta_copia = copiarVideoACarpetaMovies(actividad, archivo_video);
        // The copy is handed to the media scanner so it shows up in the gallery.
        new SingleMediaScanner(actividad, new File(ruta_copia));
        return ruta_copia;
    }

    public static void reproducirSonido(int id_sonido, Activity actividad){
        MediaPlayer m = MediaPlayer.create(actividad, id_sonido);
        // Each sound gets its own player, released when it completes, so several can overlap.
        m.setOnCompletionListener(MediaPlayer::release);
        m.start();
    }

    ///***********PERMISOS***************

    public static boolean solicitarPermisos(Activity actividad){
        String[] permisos = new String[]{};
        // API 33 and up asks for READ_MEDIA_VIDEO and API 32 and below for WRITE_EXTERNAL_STORAGE.
        // Only denied ones go into the request, under code 1.
        if(Build.VERSION.SDK_INT >= 33 && actividad.checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO)==PackageManager.PERMISSION_DENIED)permisos=concatArrays(permisos, new String[]{Manifest.permission.READ_MEDIA_VIDEO});
        if(Build.VERSION.SDK_INT <= 32 && actividad.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED)permisos=concatArrays(permisos, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if(permisos.length>0){
            // false means a request is pending; the answer comes back through the activity's
            // permission callback.
            ActivityCompat.requestPermissions(actividad, permisos, 1);
            return false;
        }
        return true;
    }

    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        boolean res=true;
        // requestCode and permissions are ignored: the result is true only if at least one result
        // came back and every one is granted. A cancelled request, which gives an empty array,
        // yields false.
        for(int c: grantResults){
            if(c!= PackageManager.PERMISSION_GRANTED) res=false;
        }
        return grantResults.length>0 && res;
    }

    ///************UTILIDADES**************

    private void loadVideoFromResourcesToVideView(VideoView vv, FrameLayout seek_thumb_container){
        barra_cargada=false;
        flag_video_preparado=false;
        flag_thumb_container_preparado=false;

        vv.setVideoURI(Uri.parse(path));
        mediaMetadataRetriever = new MediaMetadataRetriever();
        AssetFileDescriptor assetFileDescriptor = activity.getResources().openRawResourceFd(id_video);
        mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Storing the player and its duration here is what enables play, pause, effects
                // and the timeline. The start, pause, seekTo(0) sequence leaves the video paused
                // at its first frame.
                flag_video_preparado=true;
                duracion_video=mp.getDuration();
                mediaPlayer=mp;
                mp.start();
                mp.pause();
                mp.seekTo(0);
                indice_array_efectos=0;
                pos_ant=0;
                // Builds the bar only if the layout flag below is already set; otherwise the guard
                // in cargarSeekThumbBar returns and nothing is built from here.
                cargarSeekThumbBar(seek_thumb_container);
                Log.e(activity.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: cargarSeekThumbBar() 1");
            }
        });
        // Sets the layout flag after the container's first layout pass, when its width and height
        // are known; this listener does not build the bar itself.
        seek_thumb_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                seek_thumb_container.getViewTreeObserver().removeOnGlobalLayoutListener(this); // Eliminar el listener para evitar llamadas innecesarias
                flag_thumb_container_preparado=true;
            }
        });
    }

    /**
     * URI counterpart of loadVideoFromResourcesToVideView: the retriever reads through the content
     * resolver, and any exception during setup is ignored.
     */
    private void loadVideoFromUriToVideView(VideoView vv, FrameLayout seek_thumb_container, Uri uri){
            try {
                barra_cargada=false;
                flag_video_preparado=false;
                flag_thumb_container_preparado=false;
                vv.setVideoURI(uri);
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(activity, uri);
                vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        flag_video_preparado = true;
                        duracion_video = mp.getDuration();
                        mediaPlayer = mp;
                        mp.start();
                        mp.pause();
                        mp.seekTo(0);
                        indice_array_efectos = 0;
                        pos_ant = 0;
                        cargarSeekThumbBar(seek_thumb_container);
                        Log.e(activity.getPackageName(), "IN_UTILIDADES_MULTIMEDIA: cargarSeekThumbBar() 2");
                    }
                });
                seek_thumb_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        seek_thumb_container.getViewTreeObserver().removeOnGlobalLayoutListener(this); // Eliminar el listener para evitar llamadas innecesarias
                        flag_thumb_container_preparado = true;
                    }
                });
            }catch (Exception e){
            }
    }


    // cada pixel de la barra equivale a ZOOM_BARRA_VIDEO ms de video
    private void cargarSeekThumbBar(FrameLayout seek_thumb_container){
        // Returns unless the player is prepared and the container laid out. barra_cargada blocks a
        // rebuild only once the thumbnail thread has finished.
        if(!flag_video_preparado || !flag_thumb_container_preparado || barra_cargada)return;
        seek_thumb_container.removeAllViews();
        // Stops the previous ticker before cargarListenerParaBarra creates a new one, so two
        // tickers never move the same bar.
        if(handler_posicion_barra!=null)handler_posicion_barra.removeCallbacks(actualizador_posicion_barra);

        //linea de posicion de video
        View linea_central = new View(activity);

        zona_barra=seek_thumb_container;

        // Margin is a tenth of the container width: 100 px for a 1000 px container.
        margen_barra=seek_thumb_container.getWidth()/10;

        // Centres the line: with 1000 px and thickness 3, x = 500 - 1 = 499 (integer division).
        linea_central.setX(seek_thumb_container.getWidth()/2-GROSOR_BARRA_CENTRAL/2);
        linea_central.setLayoutParams(new FrameLayout.LayoutParams(GROSOR_BARRA_CENTRAL,FrameLayout.LayoutParams.MATCH_PARENT));
        linea_central.setBackgroundColor(COLOR_BARRA_CENTRAL);

        //contendor de barra, permite que se ajuste a la superficie de la pantalla
        FrameLayout contenedor = new FrameLayout(activity);
        contenedor.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        seek_thumb_container.addView(contenedor);

        //esta es la más interna de todas que contiene a todas las demas //zona que se desplaza
        contenedor_barra = new LinearLayout(activity);

        //calculo medida de contenedor_barra dependiendo de la duracion
        int ancho=mediaPlayer.getDuration()/ZOOM_BARRA_VIDEO;
        int alto=seek_thumb_container.getHeight();
        int margen=margen_barra*2;//margenInicial+margenFinal
        FrameLayout.LayoutParams lp=  new FrameLayout.LayoutParams(ancho+margen,alto);
        contenedor_barra.setLayoutParams(lp);
        contenedor_barra.setOrientation(LinearLayout.VERTICAL);

        x_min=seek_thumb_container.getWidth()/2;
        // At rest, the bar's left margin ends exactly at the centre line: x = 500 - 100 = 400, so
        // the first thumbnail, at bar x 100, sits at screen x 500, time 0.
        contenedor_barra.setX(x_min-margen_barra);
        contenedor_barra.setBackgroundColor(COLOR_FONDO);

        //miniaturas
        contenedor_minis = new FrameLayout(activity);
        // Thumbnails and markers split the height equally (weight 1 each). The thumbnail row is
        // shifted by the margin, while the marker row starts at bar x 0, so marker x values are in
        // whole-bar coordinates.
        contenedor_minis.setLayoutParams(new LinearLayout.LayoutParams(ancho, 0, 1.0f));
        contenedor_minis.setX(margen_barra);
        contenedor_barra.addView(contenedor_minis);

        //marcadores
        contenedor_marcadores = new FrameLayout(activity);
        contenedor_marcadores.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        contenedor_barra.addView(contenedor_marcadores);

        contenedor.addView(contenedor_barra);

        //mover la barra (+pause)
        seek_thumb_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mediaPlayer.pause();
                        if(pl!=null)pl.onPause();
                        ini_t_x=event.getX();
                        ini_x= contenedor_barra.getX();

                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        offset_x=ini_t_x-event.getX();
                        float nuevo_x=ini_x-offset_x;
                        // Clamps the drag between the end of the video at the line, 500 - 6200 +
                        // 100 = -5600, and its start, 500 - 100 = 400.
                        nuevo_x=Math.max(x_min-contenedor_barra.getWidth()+margen_barra, nuevo_x);
                        nuevo_x=Math.min(x_min-margen_barra, nuevo_x);
                        contenedor_barra.setX(nuevo_x);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        // Converts the bar position back to ms: with x = -600, -((-600 + 100) -
                        // 500) * 10 = 10000 ms.
                        int position = -(int)(((contenedor_barra.getX()+margen_barra)-(zona_barra.getWidth() / 2))*ZOOM_BARRA_VIDEO);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From API 26, SEEK_CLOSEST lands on the exact frame rather than the
                            // nearest sync frame.
                            mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            mediaPlayer.seekTo(position);
                        }
                        indice_array_efectos=0;
                        pos_ant=mediaPlayer.getCurrentPosition();
                        // Down and move return true so the gesture keeps arriving; up returns
                        // false after the seek and the cursor reset.
                        return false;
                    }
                    return true;
                }catch(Exception e){
                    return false;
                }
            }
        });

        // The ticker starts before thumbnails load, and the centre line is added last so it draws
        // on top of the bar.
        cargarListenerParaBarra();
        cargarMiniaturasBarra();
        seek_thumb_container.addView(linea_central);

    }

    /**
     * A background thread pulls one frame per second with OPTION_CLOSEST and adds each on the UI
     * thread as a 100 px view at x = i * 100. The loop includes the last partial second: 12500 ms
     * gives 13 frames, 0 to 12.
     */
    private void cargarMiniaturasBarra(){
        Thread hebra_carga = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int duracion_seg = duracion_video / 1000;
                    for (int i = 0; i <= duracion_seg; i++) {
                        //coger un frame por segundo del vídeo
                        Bitmap frame = mediaMetadataRetriever.getFrameAtTime(i * 1000000, MediaMetadataRetriever.OPTION_CLOSEST); // Obtener el fotograma en el segundo i
                        //crear vista y posicionarlo donde debe ir
                        ImageView imageView = new ImageView(activity);
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(100, FrameLayout.LayoutParams.MATCH_PARENT));
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(frame);
                        imageView.setX(i * 100);
                        //Pintar resultado
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contenedor_minis.addView(imageView);
                            }
                        });
                    }
                    // Only reached when every frame was added; an exception skips it, leaving
                    // barra_cargada false.
                    barra_cargada=true;
                } catch (Exception e) {
                }
            }
        });
        hebra_carga.start();
    }

    private void cargarListenerParaBarra(){
        // The Handler binds to the current thread's looper, which here is the UI thread that runs
        // onPrepared, so the ticker can move views.
        handler_posicion_barra = new Handler();
        actualizador_posicion_barra = new Runnable() {
            @Override
            public void run() {
                try {
                // Rescheduled first, so the ticker keeps running after the early return or an
                // exception below. The removeCallbacks in cargarSeekThumbBar stops it, and it ends
                // for good once the activity is destroyed.
                if(activity.isDestroyed()) return;
                handler_posicion_barra.postDelayed(this, delay); // actualizar cada X tiempo
                // A recording in progress ends as soon as playback stops, whether from the end of
                // the video or a touch on the bar.
                if (!mediaPlayer.isPlaying()){ // si no esta en reproduccion no hace falta ejecutar esta seccion
                    if(recording)stopRecord();
                    return;
                }

                // Moves the cursor past effects before pos_ant. After play, pause or a seek resets
                // it to 0, this catches up to the current spot.
                while ((indice_array_efectos< lista_efectos.size()) && (lista_efectos.get(indice_array_efectos).ms)<pos_ant){indice_array_efectos++;}// el indice esta apuntando al siguiente efecto a procesar

                // Read once, so the same value bounds this tick's window and becomes the next
                // pos_ant. Consecutive windows then neither overlap nor leave a gap.
                int posicion = mediaPlayer.getCurrentPosition();

                // Starts each effect whose time falls in [pos_ant, posicion), the span played
                // since the last tick.
                while(indice_array_efectos< lista_efectos.size() && lista_efectos.get(indice_array_efectos).ms<posicion && lista_efectos.get(indice_array_efectos).ms>=pos_ant){
                    lista_efectos.get(indice_array_efectos).mp.start();
                    indice_array_efectos++;//NUNCA eliminar esto, sin esto se quedaría esperando al mismo efecto
                }

                // Inverse of the drag formula: at 10000 ms, -1000 + 500 - 100 = -600. The lower
                // clamp, 500 - 6000 - 100 = -5600, holds the end of the video at the line.
                float nuevo_x =  -mediaPlayer.getCurrentPosition()/ZOOM_BARRA_VIDEO + (zona_barra.getWidth()/2)-margen_barra;
                nuevo_x=Math.max(x_min-contenedor_minis.getWidth()-margen_barra, nuevo_x);
                if(recording && nuevo_x>= x_min+margen_barra)stopRecord();
                nuevo_x=Math.min(nuevo_x, x_min+margen_barra);
                contenedor_barra.setX(nuevo_x);

                // pos_ant takes the position read before effects were started, not a fresh read,
                // so nothing between ticks is skipped.
                pos_ant=posicion;
                } catch (Exception e) {
                    // An effect that fails to start is skipped. The video's own player is left as
                    // it is.
                    indice_array_efectos++;
                }
            }
        };
        // First tick after one period; each later one is rescheduled by the runnable itself.
        handler_posicion_barra.postDelayed(actualizador_posicion_barra, delay);
    }

    /**
     * Same marker construction as addEfectoSonido, but it uses the time and centre position saved
     * at startRecord, because the bar has moved on during recording.
     */
    private void addGrabacion(int ms_inicio, int id_res_marcador, String ruta){
        ImageView iv_marcador = new ImageView(contenedor_barra.getContext());
        Bitmap src = BitmapFactory.decodeResource(activity.getResources(), id_res_marcador);
        float ratio = (float)src.getWidth()/(float)src.getHeight();
        int width =  (int)((float)contenedor_marcadores.getHeight()*ratio);
        int height = contenedor_marcadores.getHeight();
        iv_marcador.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        iv_marcador.setImageResource(id_res_marcador);

        iv_marcador.setX(pos_inicio_grabacion-width/2);

        contenedor_marcadores.addView(iv_marcador);
        // The recorded-file constructor prepares a player from the 3GP path, and that path is also
        // the audio input FFmpeg will mix.
        Efecto ef = new Efecto(ms_inicio, id_res_marcador, ruta, iv_marcador);
        lista_efectos.add(ef);
        iv_marcador.setOnClickListener(new View.OnClickListener() {
            Efecto ef;
            @Override
            public void onClick(View v) {
                pause();
                if(efl!=null)efl.onEfectoSeleccionado(ef);
            }
            public View.OnClickListener setEfecto(Efecto ef){
                this.ef=ef;
                return this;
            }
        }.setEfecto(ef));
        ordenarEfectosPorTiempo();
    }

    private void ordenarEfectosPorTiempo(){
        // Ordering comes from Efecto.compareTo (by ms). Collections.sort is stable, so effects
        // with equal times keep the order they were added in.
        Collections.sort(lista_efectos);
    }

    private boolean CheckPermissions() {
        // this function will return a boolean
        // true: if microphone permission is present
        // false: if it is not present
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the FFmpeg arguments: input 0 is the video, each effect i is input i+1 delayed by
     * -itsoffset. Every input gets a volume filter, and all are mixed with amix into [mezcla]. The
     * video stream is copied and the mix replaces its audio.
     */
    private  String generarComandoFFMPEG(String nombre_archivo_destino){
            String comando="-i "+ input_video_uri;

            for(int i=0; i< lista_efectos.size() ; i++){
                Efecto ef = lista_efectos.get(i);
                comando+=" -itsoffset "+ef.ms/1000 + " -i "+ef.ruta_audio; // el offset se trunca a segundos (el '/1000' no lleva decimales)
            }
            //generamos la linea de volumenes
            comando+=" -filter_complex \"";
            comando+="[a:0]volume="+volumen+"[a0]";//el video recibe el mismo volumen que el que se vio en el video player

            for(int i=0; i< lista_efectos.size() ; i++){
                Efecto ef = lista_efectos.get(i);
                // Each effect's gain comes from its own setVolumen. With two effects this yields
                // [a1] and [a2] next to [a0].
                comando+=";["+(i+1)+"]volume="+ef.getVolumen()+"[a"+(i+1)+"]";
            }

            comando+=";[a0]";
            for(int i=0; i< lista_efectos.size() ; i++){
                comando+="[a"+(i+1)+"]";
            }

            // The input count includes the video: two effects give
            // "[a0][a1][a2]amix=inputs=3[mezcla]".
            comando+="amix=inputs="+(lista_efectos.size()+1)+"[mezcla]\"";

            comando+=" -map 0:v";

            comando+=" -map [mezcla]";

            // Video is copied without re-encoding; -async 1 adjusts audio timestamps for sync. The
            // output name is appended last, where convertir_a_mp4 swaps in the full path.
            comando+=" -c:v copy -async 1";
            return comando+" "+nombre_archivo_destino;
        }

    /**
     * Deletes the files directly inside the cache temp folder, creating the folder if absent.
     * Copied resources, effect sounds and convertir_a_mp4 output all live there.
     */
    private static void limpiarCache(Activity actividad){
        try {
            File carpeta_temp = new File(actividad.getCacheDir().getAbsolutePath() + File.separator + "In_utilidades_multimedia" + File.separator + "temp");
            if (!carpeta_temp.exists()) carpeta_temp.mkdirs();
            String[] lista = carpeta_temp.list();
                // Deletion results are not checked; a subfolder that is not empty stays.
                for (int i = 0; i < lista.length; i++) {
                    File elemento = new File(carpeta_temp, lista[i]);
                    elemento.delete();
                }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Copies a file into the public Movies folder under a millisecond timestamp name and returns
     * the new path, or "" on any failure.
     */
    private static String copiarVideoACarpetaMovies(Activity actividad, File archivo_video){
        try {
            String destino = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
            Uri uri = Uri.fromFile(archivo_video);
            File carpeta_movies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
            if (!carpeta_movies.exists()) carpeta_movies.mkdirs();
            // The source is opened through the content resolver with a file URI built from the
            // File.
            InputStream entrada = actividad.getContentResolver().openInputStream(uri);
            FileOutputStream salida = new FileOutputStream(destino);
            byte[] bBuffer = new byte[1024];

            try {
                int leidos;
                while ((leidos = entrada.read(bBuffer)) > 0) {
                    salida.write(bBuffer, 0, leidos);
                }
            } finally {
                entrada.close();
                salida.close();
            }

            return destino;
        }catch (Exception e){
            Log.d("aaa", "aaa: " + e.toString());
            return  "";
        }
    }

    private static String[] concatArrays(String[] src1, String[] src2) {
        if(src1==null)throw new IllegalArgumentException("src1 is required.");
        if(src2==null)throw new IllegalArgumentException("src2 is required.");

        // The result holds src1's items followed by src2's; a null argument throws before anything
        // is copied.
        String[] dst = new String[ src1.length + src2.length ];
        System.arraycopy( src1, 0, dst, 0, src1.length );
        System.arraycopy( src2, 0, dst, src1.length, src2.length );
        return dst;
    }

    //registra el archivo en el escaner de medios para que aparezca en la galeria
    private static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mMs;
        private File mFile;
        /**
         * Connects on construction; the scan is issued only once onMediaScannerConnected fires,
         * and the connection is closed when the scan completes.
         */
        public SingleMediaScanner(Context context, File f) { mFile=f; mMs = new MediaScannerConnection(context, this); mMs.connect(); }

        public void onMediaScannerConnected() {  mMs.scanFile(mFile.getAbsolutePath(), null);}

        public void onScanCompleted(String path, Uri uri) { mMs.disconnect(); }
    }

        /**
         * Minimal background runner: execute starts a new thread for doInBackground, then posts
         * onPostExecute to the UI thread through the activity. There is no cancel, and each
         * execute starts another thread.
         */
        private abstract static class AsyncTask {
            //Activity que permite hacer el runOnUiThread cuando acabe la asynctask (thread)
            private Activity activity;

            //Asing the activity to the AsynkTask
            public AsyncTask(Activity activity){ this.activity=activity;}


            //Metodo que hace llamada al doInBackground y el onPostExecute
            private void startBackground(){
                Thread hilo = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // doInBackground runs to completion before onPostExecute is posted. An
                        // exception thrown from it ends the thread without the post.
                        doInBackground();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute();
                            }
                        });
                    }
                });
                hilo.start();
            }

            //Launch the Asynktask
            public void execute(){ startBackground(); }

            //Metodo ejecutado en el Thread en un hilo secundario
            public abstract void doInBackground();

            //Metodo ejecutado en el Thread en el hilo Principal (puede modificar la vista principal)
            public abstract void onPostExecute();
        }

    ///////////COLASES/////////////////

    public  interface  PlayerListener{
        /**
         * onPlay and onPause are called from play() and pause() before the player changes state;
         * onPause is also called on touch down on the bar.
         */
        public void onPlay();
        public void onPause();
    }

    //callback para indicar que se detiene la grabacion
    public interface  RecordListener{
        /**
         * Called from stopRecord before the recorder stops, including when the ticker ends a
         * recording because playback stopped.
         */
        public void OnStopListener();
    }

    //interface para seleccionar marcador de efecto
    public interface  EfectosListener{
        /**
         * Called when a marker is tapped, after the video has been paused.
         */
        public void onEfectoSeleccionado(Efecto ef);
    }

    /**
     * One effect: its video time in ms, its marker view, the audio file FFmpeg mixes, its own
     * preview player and its gain. It is an inner class because both constructors use the outer
     * activity. Instances sort by ms.
     */
    class Efecto implements Comparable<Efecto>{
        int ms, id_marcador;
        ImageView marcador;
        String ruta_audio;
        MediaPlayer mp;
        float volumen=1.0f;

        //constructor de sonido initinal en resource
        public Efecto(int ms, int id_marcador, int id_res_sonido, ImageView marcador){
            this.ms=ms;
            this.id_marcador=id_marcador;
            // The raw sound is copied to the cache temp folder as .mp3 so FFmpeg has a file path;
            // the preview player plays straight from the resource.
            this.ruta_audio=copyResourceToCache(activity, id_res_sonido, "mp3");
            this. marcador=marcador;
            this.mp=MediaPlayer.create(activity, id_res_sonido);
        }

        //constructor de sonido grabado
        public Efecto(int ms, int id_marcador, String ruta_audio, ImageView marcador){
            this.ms=ms;
            this.id_marcador=id_marcador;
            this.ruta_audio=ruta_audio;
            this. marcador=marcador;
            // The player is prepared synchronously from the file; an error is swallowed, leaving a
            // player that may not be prepared.
            this.mp=new MediaPlayer();
            try {
                mp.setDataSource(ruta_audio);
                mp.prepare();
            }catch (Exception e){e.toString();}
        }

        public String getRuta(){return ruta_audio;}

        public float getVolumen(){
            return volumen;
        }

        /**
         * The gain is applied to the preview player and stored for the FFmpeg volume filter, so
         * both use the same level.
         */
        public void setVolumen(float vol){
            mp.setVolume(vol,vol);
            this.volumen=vol;
        }

        @Override
        public int compareTo(Efecto o) {
            // Ascending by ms; equal times compare as 0.
            if(this.ms>o.ms)return 1; else {if (this.ms<o.ms)return -1; else return 0;}
        }
    }
}
