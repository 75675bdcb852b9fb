/*
 * Sets up the settings screen with the shared top bar, whose back icon closes this activity and
 * whose title shows the settings string in the title font. A tap on the about row opens the About
 * screen through AboutActivity.createIntent.
 */
package com.melbera.camera.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;

import defaultpackage.FontUtils;

/**
 * The full settings list, opened from FirstSettingsActivity's "more" row: it leads to About.
 */
public class SettingsActivity extends XActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The back and title views are looked up by the filter store bar's ids, so the inflated
        // layout must contain that bar.
        findViewById(R.id.settings_top).setBackgroundResource(R.drawable.store_top_panel_bg);
        ImageView back = findViewById(R.id.filter_store_top_back);
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.filter_store_top_name);
        title.setText(R.string.first_setting_settings);
        title.setTextColor(getResources().getColor(R.color.title_color));
        FontUtils.applyTitleFont(title);

        findViewById(R.id.settings_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AboutActivity.createIntent(SettingsActivity.this));
            }
        });
    }
}
