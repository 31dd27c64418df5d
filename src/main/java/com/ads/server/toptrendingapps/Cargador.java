/*
 * Full-screen loading screen with an animation that gives an app-open ad a chance to appear. On
 * creation it asks the shared manager to show any ready ad; then, unless pro mode is on, it waits
 * five seconds and hands itself to the manager's listener overload, closing when that reports
 * completion. In pro mode it closes at once without a timer.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Cargador extends Activity {

    /**
     * Counts the timers created in this process; being static it persists across instances of this
     * screen.
     */
    private static int intentos_timer = 0;
    /**
     * Seconds; createTimer multiplies by 1000, so 5 becomes a 5000 ms countdown.
     */
    private static final long COUNTER_TIME = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cargador);
        FirebaseAnalytics.getInstance(this);

        // The static field stays null until an AppOpenManager is built, so the check avoids a null
        // dereference.
        if (AppOpenManager.esta != null)
            AppOpenManager.esta.showAdIfAvailable();

        if (CommonAds.getProMode()){
            // finish only schedules the close, so the rest of onCreate, including starting the
            // animation, still runs.
            finish();
        }
        else {
            createTimer(COUNTER_TIME);
        }

        // The cast requires the view's drawable to be an AnimationDrawable; any other type throws
        // ClassCastException.
        ImageView cargar = findViewById(R.id.cargando);
        ((AnimationDrawable) cargar.getDrawable()).start();
    }

    /**
     * Crea el temporizador que espera unos segundos y luego muestra el anuncio de apertura
     * @param seconds Segundos de espera
     */
    private void createTimer(long seconds) {
        intentos_timer++;
        final CountDownTimer mCountDownTimer;
        // Ticks every 1000 ms do nothing; only onFinish acts.
        mCountDownTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long ms) {
            }

            @Override
            public void onFinish() {
                // Without an app-open manager, or with any other application class, the screen just
                // closes.
                if(getApplication() instanceof MyApplication) {
                    if (MyApplication.appOpenManager != null) {
                        MyApplication.appOpenManager.showAdIfAvailable(Cargador.this,
                                new AppOpenManager.OnShowAdCompleteListener() {
                                    @Override
                                    public void onShowAdComplete() {
                                        // Se llama cuando se cierra el anuncio o se detecta que no hay anuncios
                                        // disponibles.
                                        CommonAds.setAnuncioMostradoAhora();
                                        finish();
                                    }
                                });
                    }
                    else finish();
                }
                else
                    finish();
            }
        };
        mCountDownTimer.start();
    }
}
