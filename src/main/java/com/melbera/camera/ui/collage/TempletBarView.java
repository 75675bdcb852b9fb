/*
 * Builds a ratio row, with one label per Ratio.RATIO value, above a scrolling row of template
 * previews, and reports picks to a TemplateSelectListener. A ratio click only notifies the
 * listener and changes nothing here until setType is called. A template click moves the selection,
 * rebuilds the previews and then notifies. setTemplets resets the selection to the first template.
 */
package com.melbera.camera.ui.collage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.image.collage.templet.Ratio;

import defaultpackage.CollageResourceManager;
import defaultpackage.DensityUtil;
import defaultpackage.PolygonShape;
import defaultpackage.TemplateSelectListener;

import java.util.ArrayList;

/**
 * The template tool: a row of ratios over a scrolling row of template previews drawn at the
 * chosen ratio. The chosen ratio and template are highlighted.
 */
public class TempletBarView extends LinearLayout {
	private final LinearLayout ratioRow;
	private final LinearLayout templetRow;
	private ArrayList<PolygonShape> templets = new ArrayList<PolygonShape>();
	private TemplateSelectListener listener;
	private Ratio.RATIO ratio = Ratio.RATIO.RATIO_1_1;
	/**
	 * The index of the highlighted preview; setTemplets resets it to 0.
	 */
	private int selectedTemplet;

	public TempletBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		ratioRow = new LinearLayout(context);
		addView(ratioRow, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 36)));
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		templetRow = new LinearLayout(context);
		templetRow.setGravity(Gravity.CENTER_VERTICAL);
		scrollView.addView(templetRow);
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 72)));
		for (final Ratio.RATIO each : Ratio.RATIO.values()) {
			TextView item = new TextView(context);
			item.setText(each.label());
			item.setGravity(Gravity.CENTER);
			// The tag lets setType find the label for a ratio.
			item.setTag(each);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The highlight stays where it is here and follows the next setType call.
						listener.onRatioSelected(each);
					}
				}
			});
			ratioRow.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setTemplets(ArrayList<PolygonShape> templets, Ratio.RATIO ratio, TemplateSelectListener listener) {
		this.templets = templets;
		this.listener = listener;
		selectedTemplet = 0;
		setType(ratio);
	}

	/**
	 * Marks the ratio and redraws the previews at it.
	 */
	public void setType(Ratio.RATIO ratio) {
		this.ratio = ratio;
		int highlight = getResources().getColor(R.color.collage_highlight_color);
		for (int i = 0; i < ratioRow.getChildCount(); i++) {
			TextView item = (TextView) ratioRow.getChildAt(i);
			// Comparing by identity works because enum constants are single instances.
			item.setTextColor(item.getTag() == ratio ? highlight : Color.DKGRAY);
		}
		// The previews are rebuilt on every call, so their colours match the current selection.
		templetRow.removeAllViews();
		int height = DensityUtil.dpToPx(getContext(), 52);
		int width = Math.round(height * ratio.value());
		// Wide ratios are capped at 1.3 times the height, and the height shrinks to keep the
		// ratio. With a 52-pixel height and ratio 2, the width of 104 is capped to 68 and the
		// height becomes 34.
		if (width > height * 1.3f) {
			width = Math.round(height * 1.3f);
			height = Math.round(width / ratio.value());
		}
		int margin = DensityUtil.dpToPx(getContext(), 6);
		for (int i = 0; i < templets.size(); i++) {
			final int position = i;
			ImageView item = new ImageView(getContext());
			// The selected preview is tinted with the highlight colour and the others light grey.
			item.setImageBitmap(CollageResourceManager.getInstance().getPreview(templets.get(i), width, height,
					i == selectedTemplet ? highlight : Color.LTGRAY));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedTemplet = position;
					// Rebuilding at the current ratio moves the highlight to the clicked preview
					// before the listener hears of it.
					setType(TempletBarView.this.ratio);
					if (listener != null) {
						listener.onTemplateSelected(templets.get(position));
					}
				}
			});
			LayoutParams params = new LayoutParams(width, height);
			params.setMargins(margin, 0, margin, 0);
			templetRow.addView(item, params);
		}
	}
}
