package com.melbera.camera.ui.image;

import android.app.Activity;
import android.content.Intent;

import com.melbera.camera.app.XActivity;

/**
 * The video editor. Shell: the members its callers use; it receives the video's path, the
 * action it was picked for and, when publishing, the topic id.
 */
public class VideoEditActivity extends XActivity {
    public static final String EXTRA_PATH = "com.melbera.camera.extra.PATH";
    public static final String EXTRA_TOPIC_ID = "com.melbera.camera.extra.TOPIC_ID";

    public static void start(Activity activity, String path, String action, int requestCode) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, String path, int requestCode, int topicId) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        activity.startActivityForResult(intent, requestCode);
    }
}
