/*
 * Exercises the media library's static calls directly on files made by the local video() helper,
 * whose metadata is registered with Robolectric's retriever so width, height, rotation and
 * duration read back as set. One test follows a side-by-side video from generation through
 * listing, saving to the public Movies folder and sharing; another reads a thumbnail.
 */
package com.allelix.santadub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The media library's calls that the screens don't use. */
public class MediaLibraryTest extends AppTestBase {

    private File video(int n) throws Exception {
        File f = video(n, new File(app.getFilesDir(), "video_" + n + ".mp4"));
        // what the device's retriever reads from the file
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        // Only video 1 reads as rotated by 90 degrees, so the side-by-side test combines one
        // turned clip with one upright clip.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, n == 1 ? "90" : "0");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return f;
    }

    @Test
    public void sideBySideVideoIsGeneratedListedSavedAndShared() throws Exception {
        ElegirVideo screen = start(ElegirVideo.class, new Intent());
        // The result path arrives through a callback that may run on another thread; the
        // AtomicReference makes the value visible to the await.
        AtomicReference<String> ruta = new AtomicReference<>();
        In_utilidades_multimedia.generarVideoPartido(screen, video(1).getPath(), video(2).getPath(), ruta::set);
        await(() -> ruta.get() != null);
        // 120x160 (turned) and 160x120 scaled to 720 high: 540 + 960 wide
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height", "-of", "csv=p=0", ruta.get()).start();
        assertEquals("1500,720", new String(probe.getInputStream().readAllBytes()).trim());
        assertEquals("audio,video", ExportTest.streams(ruta.get()));

        // The new file is expected first in the list of generated files.
        assertEquals(new File(ruta.get()), In_utilidades_multimedia.getArchivosGenerados(screen).get(0));

        String copia = In_utilidades_multimedia.guardarVideoEnGaleria(screen, new File(ruta.get()));
        assertTrue(copia.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath()));
        // The gallery copy must match the generated file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ruta.get()).toPath()), Files.readAllBytes(new File(copia).toPath()));

        // on a device the public Movies folder lies in the shared storage that the provider exposes
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        In_utilidades_multimedia.compartirVideo(screen, new File(ruta.get()));
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.allelix.santadub.provider/movies/"));
    }

    @Test
    public void thumbnailOfAVideo() throws Exception {
        File f = video(3);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(160, 120, android.graphics.Bitmap.Config.ARGB_8888);
        // The frame is registered at 1,500,000 microseconds, that is 1.5 s, half the 3000 ms
        // duration set by video(); a width of 160 shows this frame is the one returned.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1500000, frame);
        assertEquals(160, In_utilidades_multimedia.getMiniatura(f).getWidth());
    }
}
