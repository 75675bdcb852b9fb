package com.melbera.camera.app;

import android.content.Intent;
import android.content.IntentFilter;

import com.melbera.camera.store.module.PackageReceiver;
import com.ox.component.app.BaseApplication;

import defaultpackage.ActivityRouter;
import defaultpackage.AppContextHolder;

/**
 * The app's Application: sets the application context holder before any screen reads it, and
 * lets the router follow the open screens.
 */
public class XApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
        ActivityRouter.getInstance().attach(this);
        // From API 26 package broadcasts reach only receivers registered at run time.
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        registerReceiver(new PackageReceiver(), packages);
    }
}
