package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ox.graffiti.GraffitoView;

import defaultpackage.DensityUtil;

/**
 * The doodle tool: the pen colour and taking back the last stroke of the doodle view.
 */
public class DoodleBarView extends LinearLayout {
	private static final int[] COLORS = {0xffe53935, Color.WHITE, Color.BLACK, 0xffffeb3b, 0xff43a047, 0xff1e88e5};

	private GraffitoView graffitoView;
	private Bitmap graffitiBitmap;
	private boolean hasMosaic;
	private boolean saveStatus;

	public DoodleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setGraffitoView(GraffitoView view) {
		graffitoView = view;
	}

	/**
	 * Whether a mosaic brush is offered besides the pen (the collage has none).
	 */
	public void setHasMosaic(boolean hasMosaic) {
		this.hasMosaic = hasMosaic;
	}

	public void setSaveStatus(boolean saveStatus) {
		this.saveStatus = saveStatus;
	}

	/**
	 * The layer the doodle is painted on, as large as the sticker layer.
	 */
	public void setGraffitiBitmap(Bitmap bitmap) {
		graffitiBitmap = bitmap;
	}

	public void init() {
		int size = DensityUtil.dpToPx(getContext(), 36);
		for (final int color : COLORS) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					graffitoView.setPaintColor(color);
				}
			});
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 6, size / 6, size / 6, size / 6);
			addView(swatch, params);
		}
		TextView undo = new TextView(getContext());
		undo.setText("\u21b6");
		undo.setTextSize(24);
		undo.setGravity(Gravity.CENTER);
		undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				graffitoView.undo();
			}
		});
		addView(undo, new LayoutParams(size, size));
	}
}
