package com.melbera.camera.ui.main;

import android.os.Bundle;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;

/**
 * The camera screen, opened on the page in extra "com.melbera.camera.extra.PAGE". The camera is a
 * device this build does not have, so the screen only says that it is not available.
 */
public class MainActivity extends XActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
