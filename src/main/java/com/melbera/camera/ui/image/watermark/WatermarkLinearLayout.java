package com.melbera.camera.ui.image.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of watermarks; exactly one of them is marked chosen.
 */
public class WatermarkLinearLayout extends LinearLayout {

	public WatermarkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectView(WatermarkSelectView view) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(getChildAt(i) == view);
		}
	}
}
