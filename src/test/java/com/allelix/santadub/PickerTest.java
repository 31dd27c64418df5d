/*
 * Covers the video picker and its preview: the grid's cells, the bundled resources they rely on,
 * how a bought product changes a cell's background, the gallery path with its permission request
 * and file pick, and the preview's store popup for locked videos. Grid positions are zero-based
 * while the indice passed to Preview and EditorVideo is one-based, and -1 marks a gallery video.
 * Each test that needs a purchase calls comprado() before starting its screen.
 */
package com.allelix.santadub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PickerTest extends AppTestBase {

    /**
     * Gives the resource id a drawable was created from, as Robolectric records it, so images are
     * compared by resource rather than by pixels.
     */
    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickerShowsTwentyThumbnailsOnTheirBackgroundsAndOpensThePreview() {
        ElegirVideo picker = start(ElegirVideo.class, new Intent());
        RecyclerView rv = picker.findViewById(R.id.rv);
        assertEquals(20, rv.getAdapter().getItemCount());
        // Checks the first cell, one in the middle and the last; for position 19 the expected
        // thumbnail is galeria_mini_20 and the preview opens with indice 20.
        for (int position : new int[]{0, 3, 19}) {
            // Holders are created and bound by hand, so the test doesn't rely on the RecyclerView
            // laying out its cells.
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(holder, position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            // Locked videos get the pro background, the others the free one.
            int fondo = VariablesGlobales.VIDEOS_BLOQUEADOS[position] ? R.drawable.galeria_base_pro : R.drawable.galeria_base_free;
            assertEquals(fondo, res((ImageView) cell.getChildAt(0)));
            assertEquals(picker.getResources().getIdentifier("galeria_mini_" + (position + 1), "drawable", picker.getPackageName()), res((ImageView) cell.getChildAt(1)));
            cell.getChildAt(1).performClick();
            assertEquals(position + 1, next(picker, Preview.class).getIntExtra("indice", 0));
        }
        assertTrue(picker.isFinishing());
    }

    @Test
    public void everyBundledVideoSoundAndPictureIsFound() {
        android.content.res.Resources r = app.getResources();
        // getIdentifier returns 0 for a name with no resource, so each assert catches a missing
        // file; videos and thumbnails are numbered from 1 to NUM_VIDEOS.
        for (int n = 1; n <= VariablesGlobales.NUM_VIDEOS; n++) {
            assertNotEquals(0, r.getIdentifier("video_" + n, "raw", app.getPackageName()));
            assertNotEquals(0, r.getIdentifier("galeria_mini_" + n, "drawable", app.getPackageName()));
        }
        // The 18 sound effects and their markers are numbered from 0 to 17.
        for (int n = 0; n < 18; n++) {
            assertNotEquals(0, r.getIdentifier("sf_" + n, "raw", app.getPackageName()));
            assertNotEquals(0, r.getIdentifier("marcador_" + n, "drawable", app.getPackageName()));
        }
    }

    @Test
    public void boughtVideosLoseTheirLockedBackground() {
        comprado(VariablesGlobales.COMPRA_FULL);
        ElegirVideo picker = start(ElegirVideo.class, new Intent());
        RecyclerView rv = picker.findViewById(R.id.rv);
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        // Position 3 is video 4, which the preview test below treats as locked; after the full
        // purchase its cell shows the free background.
        rv.getAdapter().bindViewHolder(holder, 3);
        assertEquals(R.drawable.galeria_base_free, res((ImageView) ((FrameLayout) holder.itemView).getChildAt(0)));
    }

    @Test
    public void theGalleryAsksForPermissionAndActsOnTheAnswer() {
        ElegirVideo picker = start(ElegirVideo.class, new Intent());
        click(picker, R.id.galeria);
        // Clicking the gallery button only asks for READ_MEDIA_VIDEO; Robolectric records the
        // request as a started activity, which the next assert reads.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        assertEquals("no editor before the answer", PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(picker).getNextStartedActivity().getAction());

        // The answers are fed in by hand with request code 1: a denial shows a toast, empty arrays
        // stand for a cancelled request and must open nothing, and a grant opens the editor with
        // indice -1.
        picker.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions denied...", ShadowToast.getTextOfLatestToast());
        picker.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull("a cancelled request opens nothing", shadowOf(picker).getNextStartedActivity());
        picker.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(-1, next(picker, EditorVideo.class).getIntExtra("indice", 0));
    }

    @Test
    public void aGalleryVideoReachesTheEditor() throws Exception {
        // Granting the permission up front lets the click open the editor straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ElegirVideo picker = start(ElegirVideo.class, new Intent());
        click(picker, R.id.galeria);
        EditorVideo editor = start(EditorVideo.class, next(picker, EditorVideo.class));
        // The editor with indice -1 opens a chooser around a GET_CONTENT request to pick the file.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File picked = video(2, new File(app.getCacheDir(), "picked.mp4"));
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(Uri.fromFile(picked).toString(), shadowOf((VideoView) editor.findViewById(R.id.vv)).getVideoURIString());
        assertNotNull(editor.multimediaUtils);
        File generado = new File(app.getDataDir(), "In_utilidades_multimedia/generado");
        // list() returns null until the folder exists, so the null check keeps the condition false
        // until then; the wait ends once a single file there has grown past 1000 bytes.
        await(() -> generado.list() != null && generado.list().length == 1 && new File(generado, generado.list()[0]).length() > 1000);
    }

    @Test
    public void aCancelledGalleryPickReturnsToThePicker() {
        EditorVideo editor = start(EditorVideo.class, "indice", -1);
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A cancel arrives with no data intent; the editor goes back to the picker and finishes.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        next(editor, ElegirVideo.class);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void previewOpensTheEditorForAFreeVideo() {
        Preview preview = start(Preview.class, "indice", 1);
        // An alpha of 0 hides the pro badge for a free video.
        assertEquals(0f, preview.findViewById(R.id.info_pro).getAlpha(), 0);
        click(preview, R.id.usar_video);
        assertEquals(1, next(preview, EditorVideo.class).getIntExtra("indice", 0));
    }

    @Test
    public void previewOfALockedVideoOpensTheStorePopupUntilBought() {
        Preview preview = start(Preview.class, "indice", 4);
        // Video 4 is locked, so its pro badge shows and using it opens the store popup instead of
        // the editor.
        assertEquals(1f, preview.findViewById(R.id.info_pro).getAlpha(), 0);
        click(preview, R.id.usar_video);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.popup_tienda).getVisibility());
        assertNull(shadowOf(preview).getNextStartedActivity());
        click(preview, R.id.abrir_tienda);
        next(preview, Tienda.class);
        // The first back only hides the popup; the second leaves for the picker.
        preview.onBackPressed();
        assertEquals("back closes the popup first", View.GONE, preview.findViewById(R.id.popup_tienda).getVisibility());
        preview.onBackPressed();
        next(preview, ElegirVideo.class);

        // The resources purchase alone unlocks video 4 in a fresh preview.
        comprado(VariablesGlobales.COMPRA_RECURSOS);
        preview = start(Preview.class, "indice", 4);
        click(preview, R.id.usar_video);
        assertEquals(4, next(preview, EditorVideo.class).getIntExtra("indice", 0));
    }
}
