package com.melbera.camera.ui;

import android.content.Intent;
import android.os.Bundle;

import com.melbera.camera.app.XActivity;

import defaultpackage.ActivityRouter;
import defaultpackage.AppPreferences;

/**
 * The app's start: marks the app launched, opens the home screen and reports the launch to
 * ViewDetailActivity, so that a store request which came before the first launch runs now.
 */
public class SplashActivity extends XActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences.setLaunched(true);
        startActivity(new Intent(this, ActivityRouter.homeActivity));
        startActivity(new Intent("com.android.view.splash").setPackage(getPackageName()).putExtra("splash", 1));
        finish();
    }
}
