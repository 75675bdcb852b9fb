/*
 * Screen that only inflates its confirm-upload layout; callers open it through start, which puts
 * the image URL and topic id into the intent as extras named imageUrl and topicId.
 */
package com.melbera.camera.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;

public class ConfirmUploadActivity extends XActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_upload);
    }

    public static void start(Activity activity, String imageUrl, int topicId){
        Intent intent = new Intent(activity,ConfirmUploadActivity.class);
        intent.putExtra("imageUrl",imageUrl);
        intent.putExtra("topicId",topicId);
        activity.startActivity(intent);
    }
}
