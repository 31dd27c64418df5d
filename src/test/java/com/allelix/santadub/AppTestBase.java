package com.allelix.santadub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.ads.server.toptrendingapps.CommonAds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's static state cleared as in a new process, media that the host
 * can prepare, and ways to start screens as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        set(CommonAds.class, "inicializado", false);
        set(CommonAds.class, "proMode", false);
        set(CommonAds.class, "conPubliInicio", false);
        set(CommonAds.class, "ultimoAnuncio", 0L);
        set(CommonAds.class, "redes", new ArrayList<>());
        for (String f : new String[]{"sp", "listaCompras", "skuDetailList", "billingClient"}) set(In_InappManager.class, f, null);
        set(In_InappManager.class, "inicializado", false);
        // each test has new app folders, which the provider's cached roots must not outlive
        set(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // The host's media: every source is a 3 s clip that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    protected static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    protected static Object get(Object o, String field) throws Exception {
        return get(o.getClass(), o, field);
    }

    protected static Object get(Class<?> c, Object o, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A bundled video copied to a file, as the gallery or an export leaves one. */
    protected File video(int n, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (InputStream in = app.getResources().openRawResource(app.getResources().getIdentifier("video_" + n, "raw", app.getPackageName()));
             FileOutputStream out = new FileOutputStream(to)) {
            in.transferTo(out);
        }
        return to;
    }

    /** Marks a product as bought, as In_InappManager stores a purchase. */
    protected void comprado(String sku) {
        app.getSharedPreferences("In_InappManager", 0).edit().putBoolean("producto_" + sku, true).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return a;
    }

    protected <T extends Activity> T start(Class<T> screen, String extra, int value) {
        return start(screen, new Intent(app, screen).putExtra(extra, value));
    }

    /** The next screen that a started, checked to be of the given class. */
    protected static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no screen started from " + a, i);
        org.junit.Assert.assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        org.junit.Assert.assertTrue(v.performClick());
        idle();
    }

    /** The device reports the video view's media as ready, as it does once a video is loaded. */
    protected static MediaPlayer prepare(VideoView vv) throws Exception {
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(shadowOf(vv).getVideoURIString() != null ? shadowOf(vv).getVideoURIString() : shadowOf(vv).getVideoPath());
        mp.prepare();
        shadowOf(vv).getOnPreparedListener().onPrepared(mp);
        idle();
        return mp;
    }

    /** Waits for work that the app does on other threads (ffmpeg, copies) to reach the screen. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }
}
