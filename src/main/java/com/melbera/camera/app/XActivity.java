package com.melbera.camera.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, so that subclasses can use
 * getSupportFragmentManager() and ButterKnife.bind(Activity).
 */
public class XActivity extends FragmentActivity {
}
