package com.melbera.camera.app;

import android.app.Application;

import defaultpackage.AppContextHolder;

/**
 * The app's Application: sets the application context holder before any screen reads it.
 */
public class XApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
    }
}
