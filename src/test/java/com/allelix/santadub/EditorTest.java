/*
 * Robolectric tests of the video editor screen, EditorVideo, opened on a bundled clip chosen by
 * indice. open starts the screen and reports its VideoView's media as prepared, keeping the
 * MediaPlayer the screen then drives. The tests press the screen's controls and read the private
 * effects list, the position ticker and the icons' resource ids to check play, mute, timeline
 * seek, effect markers, voice recording and the back key's layers.
 */
package com.allelix.santadub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class EditorTest extends AppTestBase {

    EditorVideo editor;
    MediaPlayer mp;

    private void open(int indice) throws Exception {
        editor = start(EditorVideo.class, "indice", indice);
        // mp is the player handed to the screen's prepared listener; tests assert on it and seek
        // it directly.
        mp = prepare((VideoView) editor.findViewById(R.id.vv));
    }

    private static void touch(View v, int action, float x) {
        // Each call sends one single-pointer event at height 5 and idles, so the screen handles it
        // before the next one.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
        idle();
    }

    private int icon(int id) {
        // An icon is identified by the drawable resource it was made from, so a state change shows
        // as a different resource id.
        return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    List<In_utilidades_multimedia.Efecto> efectos() throws Exception {
        return (List<In_utilidades_multimedia.Efecto>) get(editor.multimediaUtils, "lista_efectos");
    }

    /** Taps effect n in the effects tab, then its add button. */
    void addEffect(int n) {
        // Controls are found by name, sfN and addN, so n must match ids in the layout; the add
        // button has to be visible after the tap.
        editor.findViewById(editor.getResources().getIdentifier("sf" + n, "id", editor.getPackageName())).performClick();
        View add = editor.findViewById(editor.getResources().getIdentifier("add" + n, "id", editor.getPackageName()));
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        idle();
    }

    @Test
    public void playbackMuteAndTimelineSeek() throws Exception {
        open(1);
        // The clip's URI ends in a raw resource id, whose entry name must be video_1 for indice 1.
        assertEquals("video_1", editor.getResources().getResourceEntryName(Integer.parseInt(shadowOf((VideoView) editor.findViewById(R.id.vv)).getVideoURIString().replaceAll(".*/", ""))));
        click(editor, R.id.play);
        assertTrue(mp.isPlaying());
        assertEquals(R.drawable.grabacion_pause, icon(R.id.play));
        click(editor, R.id.play);
        assertFalse(mp.isPlaying());
        assertEquals(R.drawable.grabacion_play, icon(R.id.play));

        click(editor, R.id.sonido_video);
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
        assertEquals(R.drawable.grabacion_audio_off, icon(R.id.sonido_video));
        click(editor, R.id.sonido_video);
        assertEquals(1f, shadowOf(mp).getLeftVolume(), 0);

        // dragging the strip 100 px to the left moves the video 100 px x 10 ms on
        View strip = editor.findViewById(R.id.contenedor_barra);
        touch(strip, MotionEvent.ACTION_DOWN, 200);
        touch(strip, MotionEvent.ACTION_MOVE, 100);
        touch(strip, MotionEvent.ACTION_UP, 100);
        assertEquals(1000, mp.getCurrentPosition());
    }

    @Test
    public void effectsArePlayedAddedSelectedSetMutedAndDeleted() throws Exception {
        open(1);
        click(editor, R.id.tabs);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.submenu_efectos).getVisibility());
        assertEquals(R.drawable.efectos_on, icon(R.id.tabs));
        // Seeking before adding puts the new marker at 1500 ms.
        mp.seekTo(1500);
        idle();
        addEffect(1);
        assertEquals(1, efectos().size());
        In_utilidades_multimedia.Efecto ef = efectos().get(0);
        assertEquals("the marker is added at the current time", 1500, ef.ms);
        assertEquals(R.drawable.marcador_0, shadowOf(ef.marcador.getDrawable()).getCreatedFromResId());

        // Effect 7 is premium and unpaid here, so the store popup opens instead of a marker and
        // the list keeps one effect.
        addEffect(7);
        assertEquals("premium effects open the store when unpaid", View.VISIBLE, editor.findViewById(R.id.popup_tienda).getVisibility());
        assertEquals(1, efectos().size());
        click(editor, R.id.cerrar_popup_tienda);

        ef.marcador.performClick();
        idle();
        assertSame(ef, editor.efecto_seleccionado);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.submenu_edicion).getVisibility());
        assertEquals(0.5f, ef.marcador.getAlpha(), 0);
        View bar = editor.findViewById(R.id.contenedor_manejador_volumen), handle = editor.findViewById(R.id.manejador_volumen);
        assertEquals("full volume puts the handle at the right", bar.getWidth() - handle.getWidth(), handle.getX(), 0);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        // The volume is the handle's left edge over its travel: with the handle centred on the
        // touch, e.g. a 400 px bar and 40 px handle give (200 - 20) / 360 = 0.5.
        assertEquals((bar.getWidth() / 2f - handle.getWidth() / 2) / (bar.getWidth() - handle.getWidth()), ef.getVolumen(), 0.01);

        click(editor, R.id.mute_effect);
        assertEquals(0f, ef.getVolumen(), 0);
        // Muting sets the volume to 0 and moves the handle to the left end.
        assertEquals(0f, handle.getX(), 0);

        click(editor, R.id.eliminar_efecto);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.popup_borrar).getVisibility());
        click(editor, R.id.confirmar_popup_borrar);
        assertTrue(efectos().isEmpty());
        // Deleting also takes the marker off the timeline.
        assertNull(ef.marcador.getParent());
        assertEquals(View.GONE, editor.findViewById(R.id.popup_borrar).getVisibility());
    }

    @Test
    public void anEffectThatFailsToStartIsSkippedAndPlaybackGoesOn() throws Exception {
        open(1);
        click(editor, R.id.tabs);
        mp.seekTo(1000);
        idle();
        addEffect(1);
        mp.seekTo(1200);
        idle();
        addEffect(2);
        efectos().get(0).mp = null; // as MediaPlayer.create gives when a sound can't be opened
        // Starting at 900 ms, the 600 ms run passes both markers; the first has no player and must
        // be passed over without stopping playback.
        mp.seekTo(900);
        idle();
        click(editor, R.id.play);
        idleFor(600);
        assertTrue(mp.isPlaying());
        assertTrue("the next effect still plays", efectos().get(1).mp.isPlaying());
    }

    @Test
    public void thePlaybackTickerEndsWithTheScreen() throws Exception {
        ActivityController<EditorVideo> screen = Robolectric.buildActivity(EditorVideo.class, new Intent(app, EditorVideo.class).putExtra("indice", 1)).setup();
        idle();
        editor = screen.get();
        prepare((VideoView) editor.findViewById(R.id.vv));
        Handler handler = (Handler) get(editor.multimediaUtils, "handler_posicion_barra");
        Runnable ticker = (Runnable) get(editor.multimediaUtils, "actualizador_posicion_barra");
        // The position ticker is posted while the screen lives and must be gone 100 ms after
        // destroy.
        assertTrue(handler.hasCallbacks(ticker));
        screen.pause().stop().destroy();
        idleFor(100);
        assertFalse(handler.hasCallbacks(ticker));
    }

    @Test
    public void premiumEffectsAreFreeWithEverythingBought() throws Exception {
        comprado(VariablesGlobales.COMPRA_FULL);
        open(1);
        assertEquals(R.drawable.grabacion_base_emojis_free, icon(R.id.premium_sf18));
        click(editor, R.id.tabs);
        addEffect(18);
        // Markers are numbered from zero, so effect 18 shows marcador_17, as effect 1 shows
        // marcador_0.
        assertEquals(R.drawable.marcador_17, shadowOf(efectos().get(0).marcador.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, editor.findViewById(R.id.popup_tienda).getVisibility());
    }

    @Test
    public void aVoiceRecordingAddsItsMarker() throws Exception {
        open(2);
        click(editor, R.id.grabar);
        // Without the microphone permission a tap only requests RECORD_AUDIO and nothing records.
        assertFalse("without the microphone it only asks for it", editor.multimediaUtils.isRecording());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(editor, R.id.grabar);
        assertTrue(editor.multimediaUtils.isRecording());
        assertEquals(R.drawable.grabacion_grabar_rojo, icon(R.id.grabar));
        assertEquals(1f, editor.findViewById(R.id.animacion_grabar).getAlpha(), 0);
        click(editor, R.id.grabar);
        assertFalse(editor.multimediaUtils.isRecording());
        assertEquals(R.drawable.grabacion_grabar_verde, icon(R.id.grabar));
        assertEquals(1, efectos().size());
        // A finished recording becomes an effect whose file ends in .3gp.
        assertTrue(efectos().get(0).getRuta().endsWith(".3gp"));
        assertEquals(R.drawable.grabacion_marcador_voz, shadowOf(efectos().get(0).marcador.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backClosesOneLayerAtATimeAndConfirmedExitReturnsToThePicker() throws Exception {
        open(1);
        click(editor, R.id.tabs);
        addEffect(1);
        efectos().get(0).marcador.performClick();
        click(editor, R.id.eliminar_efecto);
        // The store popup is shown by hand, giving back three layers above the edit sub-menu.
        editor.findViewById(R.id.popup_tienda).setVisibility(View.VISIBLE);

        // Back closes the delete popup first, then the store popup, then the edit sub-menu, then
        // opens the exit popup and finally closes it again.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.popup_borrar).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.popup_tienda).getVisibility());
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.popup_tienda).getVisibility());
        editor.onBackPressed();
        assertEquals("the edit sub-menu goes back to the effects tab", View.VISIBLE, editor.findViewById(R.id.submenu_efectos).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.submenu_edicion).getVisibility());
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.popup_salir).getVisibility());
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.popup_salir).getVisibility());
        click(editor, R.id.atras);
        // Cancelling the exit popup leaves the editor open.
        click(editor, R.id.cerrar_popup_salir);
        assertEquals(View.GONE, editor.findViewById(R.id.popup_salir).getVisibility());
        assertFalse(editor.isFinishing());
        click(editor, R.id.atras);
        click(editor, R.id.confirmar_popup_salir);
        // Confirming returns to ElegirVideo and finishes the editor.
        next(editor, ElegirVideo.class);
        assertTrue(editor.isFinishing());
    }
}
