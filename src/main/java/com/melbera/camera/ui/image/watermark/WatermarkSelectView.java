/*
 * One watermark in the bar: its selected state decides whether onDraw strokes a 2 dp highlight
 * frame. A click inside a WatermarkLinearLayout selects this view and deselects its siblings.
 */
package com.melbera.camera.ui.image.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.melbera.camera.R;

import defaultpackage.DensityUtil;
import defaultpackage.WatermarkManager;

/**
 * One watermark in the bar; the chosen one is framed.
 */
public class WatermarkSelectView extends ImageView {
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WatermarkSelectView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
		framePaint.setColor(getResources().getColor(R.color.collage_highlight_color));
	}

	public void bind(WatermarkManager manager, Watermark watermark) {
		// Matching is by reference: the view is selected only if it holds the very object the
		// manager reports as current.
		setSelected(manager.getCurrentWatermark() == watermark);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		// Only a WatermarkLinearLayout parent can move the selection; under any other parent a
		// click leaves it unchanged.
		if (getParent() instanceof WatermarkLinearLayout) {
			((WatermarkLinearLayout) getParent()).setSelectView(this);
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			// The stroke is centred on the rectangle's edge, so insetting by half its width keeps
			// the whole frame inside the view.
			float inset = framePaint.getStrokeWidth() / 2;
			canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
		}
	}
}
