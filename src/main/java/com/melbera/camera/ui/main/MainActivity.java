package com.melbera.camera.ui.main;

import com.melbera.camera.app.XActivity;

/**
 * The camera screen, opened on the page in extra "com.melbera.camera.extra.PAGE". Shell: its
 * callers only name the class; the screen itself comes with the home work.
 */
public class MainActivity extends XActivity {
}
