/*
 * The constructor builds a horizontal row with two text actions, gallery and search, followed by a
 * square tile for each background: eight fixed colours first, then the backgrounds CategoryStore
 * returns. A type-3 tile paints its colour; any other tile shows a thumbnail decoded from its
 * local file at one eighth size. Taps go to the listener given to setOnClickListener, an overload
 * beside View's own. The tile list is fixed at construction, and selectBackground searches it to
 * apply a pack's picture from code.
 */
package com.melbera.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.db.BackgroundBean;
import com.melbera.camera.db.BackgroundCategoryBean;

import defaultpackage.CategoryStore;
import defaultpackage.DensityUtil;
import defaultpackage.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The background tool: a photo from the gallery, an online search, plain colours and the
 * pictures of the installed background packs.
 */
public class BackgroundBarView extends HorizontalScrollView {
	private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xff9e9e9e, 0xffffcdd2, 0xfffff9c4, 0xffc8e6c9,
			0xffbbdefb, 0xffe1bee7};

	public interface OnBackgroundClickListener {
		void onBackgroundSelected(BackgroundBean background);

		void onSearchClick();

		void onGalleryClick();
	}

	private final LinearLayout row;
	/**
	 * The colour entries followed by the installed backgrounds; selectBackground searches only
	 * this list, so backgrounds installed after construction are not found.
	 */
	private final List<BackgroundBean> backgrounds = new ArrayList<BackgroundBean>();
	private OnBackgroundClickListener listener;

	public BackgroundBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		addView(row);
		action(R.string.collage_background_gallery, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is checked at tap time, so taps made before a listener is set do
				// nothing.
				if (listener != null) {
					listener.onGalleryClick();
				}
			}
		});
		action(R.string.collage_background_search, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSearchClick();
				}
			}
		});
		for (int color : COLORS) {
			// Each colour becomes a type-3 bean with its hex text; Color.BLACK gives "#ff000000".
			backgrounds.add(new BackgroundBean(null, "#" + Integer.toHexString(color), 3, color, null));
		}
		backgrounds.addAll(CategoryStore.getInstance().getBackgrounds());
		// Tiles are 48 dp with a margin of one eighth of that on every side; at 144 px the margin
		// is 18 px.
		int size = DensityUtil.dpToPx(context, 48);
		for (final BackgroundBean background : backgrounds) {
			ImageView item = new ImageView(context);
			item.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (background.getType() == 3) {
				item.setBackgroundColor(background.getColor());
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 8 decodes one eighth of the width and of the height, 1/64 of
				// the pixels.
				options.inSampleSize = 8;
				Bitmap thumbnail = FileUtils.decodeFile(background.getLocalPath(), options);
				item.setImageBitmap(thumbnail);
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBackgroundSelected(background);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 8, size / 8, size / 8, size / 8);
			row.addView(item, params);
		}
	}

	/**
	 * Adds a padded text action at the current end of the row, so the order of calls sets the
	 * order on screen.
	 */
	private void action(int text, OnClickListener click) {
		TextView action = new TextView(getContext());
		action.setText(text);
		action.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dpToPx(getContext(), 12);
		action.setPadding(padding, padding, padding, padding);
		action.setOnClickListener(click);
		row.addView(action);
	}

	public void setOnClickListener(OnBackgroundClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Applies the picture named item of the installed pack named category.
	 */
	public void selectBackground(String category, String item) {
		// A null or unknown category gives no pack, and then no background matches.
		BackgroundCategoryBean pack = category == null ? null : CategoryStore.getInstance().findBackgroundCategory(category);
		for (BackgroundBean background : backgrounds) {
			// Matches backgrounds of the pack whose name equals item, or any background of the
			// pack when item is null.
			if (pack != null && pack.getId().equals(background.getCategoryId())
					&& (item == null || item.equals(background.getName()))) {
				if (listener != null) {
					listener.onBackgroundSelected(background);
				}
				// Stops at the first match, so a call selects at most one background, and a call
				// with no match reports nothing.
				return;
			}
		}
	}
}
