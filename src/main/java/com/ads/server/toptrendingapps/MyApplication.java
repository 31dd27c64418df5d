package com.ads.server.toptrendingapps;

import android.app.Application;

/**
 * The application: it creates the one AppOpenManager, which shows the app-open ad when the app
 * comes to the foreground.
 */
public class MyApplication extends Application {

    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
