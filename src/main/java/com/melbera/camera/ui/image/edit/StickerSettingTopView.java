package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.melbera.camera.R;

/**
 * The top bar shown while a sticker's settings are open; its button closes them.
 */
public class StickerSettingTopView extends TextView {

	public StickerSettingTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.collage_done);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	}
}
