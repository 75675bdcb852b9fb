package com.melbera.camera.app;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, so that subclasses can use
 * getSupportFragmentManager() and ButterKnife.bind(Activity). Work can be posted to the UI thread,
 * now or after a delay; what is still pending is dropped when the screen is destroyed.
 */
public class XActivity extends FragmentActivity {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public void runOnUi(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public void runOnUiDelayed(Runnable runnable, long delay) {
        uiHandler.postDelayed(runnable, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }
}
