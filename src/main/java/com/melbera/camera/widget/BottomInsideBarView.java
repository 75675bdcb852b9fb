package com.melbera.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbera.camera.R;

import defaultpackage.SeekBarChangeListener;

/**
 * The bar that replaces the tool row while an effect is adjusted: cancel, the effect's name
 * (type 1) or its strength slider (type 2), confirm.
 */
public class BottomInsideBarView extends RelativeLayout {
	private TextView nameText;
	private CustomNumSeekBar seekBar;

	public BottomInsideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameText = (TextView) findViewById(R.id.bottom_inside_name);
		seekBar = (CustomNumSeekBar) findViewById(R.id.bottom_inside_seek_bar);
	}

	public void setNameText(String name) {
		nameText.setText(name);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public int getProgress() {
		return seekBar.getProgress();
	}

	public void setType(int type) {
		nameText.setVisibility(type == 1 ? VISIBLE : GONE);
		seekBar.setVisibility(type == 2 ? VISIBLE : GONE);
	}

	public void setOnProgressChangeListener(SeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	/**
	 * Clicks are taken by the confirm and cancel buttons.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.confirm).setOnClickListener(listener);
		findViewById(R.id.cancel).setOnClickListener(listener);
	}
}
