/*
 * Drives the export flow end to end: the editor gets a number of sound effects placed at
 * one-second marks, the next button renders the result, and the save screen receives its path.
 * ffprobe then checks that the file holds both an audio and a video stream, and the streams()
 * helper is shared with MediaLibraryTest. A separate test starts the save screen directly on a
 * generated file to check saving to a chosen document, sharing and the store button.
 */
package com.allelix.santadub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ExportTest extends AppTestBase {

    /** The kinds of the streams in an mp4, as ffprobe reads them. */
    static String streams(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).start();
        // All of ffprobe's output is read before waitFor, so the process can't stall on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        // The kinds are split on whitespace and put in a sorted set, so order and repeats drop
        // out: "video\naudio\naudio" gives "audio,video".
        return String.join(",", new java.util.TreeSet<>(java.util.Arrays.asList(out.split("\\s+"))));
    }

    private String export(int efectos) throws Exception {
        EditorVideo editor = start(EditorVideo.class, "indice", 3);
        android.media.MediaPlayer mp = prepare((VideoView) editor.findViewById(R.id.vv));
        click(editor, R.id.tabs);
        // Effect n is placed at n seconds: with efectos 2 the player seeks to 1000 ms, then 2000
        // ms, pressing sf1 and add1, then sf2 and add2; with 0 the loop is skipped.
        for (int n = 1; n <= efectos; n++) {
            mp.seekTo(n * 1000);
            idle();
            // The button ids are looked up by name, and getIdentifier returns 0 when no such id
            // exists.
            editor.findViewById(editor.getResources().getIdentifier("sf" + n, "id", editor.getPackageName())).performClick();
            editor.findViewById(editor.getResources().getIdentifier("add" + n, "id", editor.getPackageName())).performClick();
        }
        click(editor, R.id.siguente);
        // The loading popup must show while rendering runs and be hidden again once the save
        // screen has been started.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.popup_cargando).getVisibility());
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(View.GONE, editor.findViewById(R.id.popup_cargando).getVisibility());
        String ruta = next(editor, Guardar.class).getStringExtra("ruta");
        assertEquals("audio,video", streams(ruta));
        return ruta;
    }

    @Test
    public void exportWithTwoEffectsReachesTheSaveScreenWithAnMp4() throws Exception {
        String ruta = export(2);
        assertTrue(ruta.startsWith(app.getCacheDir().getPath()));
    }

    @Test
    public void exportWithNoEffectKeepsTheVideosOwnSound() throws Exception {
        export(0);
    }

    @Test
    public void saveScreenSavesToTheChosenDocumentSharesAndOpensTheStore() throws Exception {
        // The file sits under the cache folder's In_utilidades_multimedia/temp, which the share
        // step below expects to appear as temp/export.mp4 in the content URI.
        File video = video(5, new File(app.getCacheDir(), "In_utilidades_multimedia/temp/export.mp4"));
        Guardar guardar = start(Guardar.class, new Intent().putExtra("ruta", video.getPath()));
        assertEquals(video.getPath(), shadowOf((VideoView) guardar.findViewById(R.id.vv)).getVideoPath());

        click(guardar, R.id.guardar);
        Intent create = shadowOf(guardar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("video/mp4", create.getType());
        File chosen = new File(app.getFilesDir(), "chosen.mp4");
        shadowOf(guardar).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(guardar.getString(R.string.video_guardado), ShadowToast.getTextOfLatestToast());
        // Waiting for equal lengths lets a copy that runs after the result callback finish before
        // the bytes are compared.
        await(() -> chosen.length() == video.length());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(chosen.toPath()));

        // Clears the recorded starts so the next lookup returns the share chooser rather than an
        // earlier intent.
        shadowOf(guardar).clearNextStartedActivities();
        click(guardar, R.id.compartir);
        // The share intent is wrapped in a chooser, so ACTION_SEND is read from its EXTRA_INTENT.
        Intent send = shadowOf(guardar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.allelix.santadub.provider/temp/export.mp4", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        click(guardar, R.id.pro);
        next(guardar, Tienda.class);
        // Back closes the save screen itself.
        click(guardar, R.id.atras);
        assertTrue(guardar.isFinishing());
    }
}
