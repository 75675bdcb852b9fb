package com.melbera.camera.app;

import com.ox.component.app.BaseApplication;

import defaultpackage.AppContextHolder;

/**
 * The app's Application: sets the application context holder before any screen reads it.
 */
public class XApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
    }
}
