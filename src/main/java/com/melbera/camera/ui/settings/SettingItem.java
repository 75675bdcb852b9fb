package com.melbera.camera.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A settings row. Its children come from the layout; a row that holds a SettingCheck forwards
 * setCheck and isChecked to it.
 */
public class SettingItem extends RelativeLayout {

    private SettingCheck settingCheck;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SettingCheck) {
                settingCheck = (SettingCheck) child;
            }
        }
    }

    public boolean isChecked() {
        return settingCheck != null && settingCheck.isChecked();
    }

    public void setCheck(boolean check) {
        if (settingCheck != null) {
            settingCheck.setCheck(check);
        }
    }
}
