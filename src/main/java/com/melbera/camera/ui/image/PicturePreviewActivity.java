package com.melbera.camera.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.melbera.camera.app.XActivity;

/**
 * Full-screen preview of one photo or video. Shell: the members its callers use; the preview
 * itself comes with the collage work. The sizes are those the preview fits pictures into.
 */
public class PicturePreviewActivity extends XActivity {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static void start(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
