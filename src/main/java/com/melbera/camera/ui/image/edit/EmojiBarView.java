/*
 * Builds a sticker picker: init makes a horizontal tab strip above a scrolling five-column grid,
 * then refreshTabs and selectCurrentPage fill them from the StickerManager. The shared state is
 * selectedPackage: tab clicks change it, and selectCurrentPage reads it to mark the matching tab
 * and list that pack's stickers. setManager must come before init, and init before refreshTabs or
 * selectCurrentPage, because those use tabs, grid and manager. Sticker taps and the store tab go
 * to the StickerViewListener, and folding or unfolding the grid is reported as onPanelHide or
 * onPanelShow.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.model.EmojiBean;
import com.melbera.camera.ui.image.emoji.EmojiCheckableItem;
import com.melbera.camera.ui.image.emoji.EmojiItem;
import com.melbera.camera.ui.stash.edit.StickerView;

import defaultpackage.DensityUtil;
import defaultpackage.StickerManager;

import java.util.List;

/**
 * The sticker tool: a tab per installed sticker pack (the animated texts first) and the store,
 * over the stickers of the chosen pack. Tapping a tab again folds the stickers away.
 */
public class EmojiBarView extends LinearLayout {
	/**
	 * Used both as the grid's column count and as the divisor for the cell width in
	 * selectCurrentPage.
	 */
	private static final int COLUMNS = 5;

	private StickerManager manager;
	private StickerView.StickerViewListener listener;
	private LinearLayout tabs;
	private ScrollView panel;
	private GridLayout grid;
	private String selectedPackage;
	private String gifTitle;
	/**
	 * Starts true because the panel is visible after init, so setExpanded(true) does nothing until
	 * the panel has been folded.
	 */
	private boolean expanded = true;
	private boolean editing;

	public EmojiBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setManager(StickerManager manager) {
		this.manager = manager;
	}

	public void setStickerBackground(Bitmap background) {
		// A null background leaves the view's current background in place.
		if (background != null) {
			setBackground(new BitmapDrawable(getResources(), background));
		}
	}

	public void setStickerViewListener(StickerView.StickerViewListener listener) {
		this.listener = listener;
	}

	/**
	 * The pack whose stickers the next selectCurrentPage shows.
	 */
	public void setSelectPakName(String packageName) {
		// Null or empty names are ignored and the previous choice is kept.
		if (!TextUtils.isEmpty(packageName)) {
			selectedPackage = packageName;
		}
	}

	/**
	 * The title of the GIF the store handed over with its pack.
	 */
	public void setGifTitle(String title) {
		gifTitle = title;
	}

	public void init() {
		HorizontalScrollView tabScroll = new HorizontalScrollView(getContext());
		tabScroll.setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(getContext());
		tabScroll.addView(tabs);
		addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 40)));
		panel = new ScrollView(getContext());
		grid = new GridLayout(getContext());
		grid.setColumnCount(COLUMNS);
		panel.addView(grid);
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.image_edit_emoji_panel_height) / 2));
		refreshTabs();
		selectCurrentPage();
		// The panel starts visible, so the listener is told it is showing as soon as the bar is
		// built.
		if (listener != null) {
			listener.onPanelShow();
		}
	}

	/**
	 * Builds the tabs from the manager's packs again.
	 */
	public void refreshTabs() {
		tabs.removeAllViews();
		List<String> packages = manager.getPackageNames();
		// A missing or uninstalled choice falls back to the first pack. With no packs it becomes
		// null, and selectCurrentPage then leaves the grid empty.
		if (selectedPackage == null || !packages.contains(selectedPackage)) {
			selectedPackage = packages.isEmpty() ? null : packages.get(0);
		}
		for (final String packageName : packages) {
			String label = StickerManager.TEXT_PACKAGE.equals(packageName) ? "Aa"
					: packageName.substring(packageName.lastIndexOf('.') + 1);
			tab(label, packageName, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected tab again toggles the panel. Tapping another tab
					// switches packs and always unfolds the panel.
					if (packageName.equals(selectedPackage)) {
						setExpanded(!expanded);
					} else {
						selectedPackage = packageName;
						selectCurrentPage();
						setExpanded(true);
					}
				}
			});
		}
		// The store tab gets a null package, so its tag never matches selectedPackage and it is
		// never marked.
		tab(getResources().getString(R.string.collage_sticker_store), null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStoreClick();
				}
			}
		});
	}

	private void tab(String label, String packageName, OnClickListener click) {
		View tab;
		// The text pack and the store get a plain text tab.
		if (packageName != null && !StickerManager.TEXT_PACKAGE.equals(packageName)) {
			// An installed pack's tab shows the pack's icon.
			EmojiCheckableItem item = new EmojiCheckableItem(getContext());
			item.setPackageName(packageName);
			tab = item;
		} else {
			TextView text = new TextView(getContext());
			text.setText(label);
			text.setGravity(Gravity.CENTER);
			int padding = DensityUtil.dpToPx(getContext(), 12);
			text.setPadding(padding, 0, padding, 0);
			tab = text;
		}
		// selectCurrentPage compares this tag with selectedPackage to decide which tab is marked.
		tab.setTag(packageName);
		tab.setOnClickListener(click);
		tabs.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the stickers of the chosen pack.
	 */
	public void selectCurrentPage() {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			boolean selected = selectedPackage != null && selectedPackage.equals(tab.getTag());
			// The matching tab gets the bar_item_unsel_bg drawable and every other tab has its
			// background cleared.
			tab.setBackgroundResource(selected ? R.drawable.bar_item_unsel_bg : 0);
			if (tab instanceof EmojiCheckableItem) {
				((EmojiCheckableItem) tab).setChecked(selected);
			}
		}
		// The grid is emptied before the null check, so no pack means no stickers.
		grid.removeAllViews();
		if (selectedPackage == null) {
			return;
		}
		// Cells are square, sized from the screen width. For example, 1080 px / 5 = 216 px cells,
		// with 27 px padding giving a 162 × 162 image.
		int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		for (final EmojiBean bean : manager.getStickers(selectedPackage)) {
			View item;
			if (bean.isAnimTemplet()) {
				TextView text = new TextView(getContext());
				// Animation templates of type 3 are labelled "Fade"; every other type is labelled
				// "Pop".
				text.setText(bean.getAnimType() == 3 ? "Fade" : "Pop");
				text.setGravity(Gravity.CENTER);
				item = text;
			} else {
				// The sticker's picture is loaded into the cell off the UI thread.
				int padding = size / 8;
				EmojiItem image = new EmojiItem(getContext(), size - 2 * padding, size - 2 * padding);
				image.setItemData(bean);
				item = image;
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onEmojiSelected(bean);
					}
				}
			});
			// The LinearLayout params are wrapped only to pass the cell width and height to
			// GridLayout.
			grid.addView(item, new GridLayout.LayoutParams(new LayoutParams(size, size)));
		}
	}

	/**
	 * Editing the stickers on the picture: the panel stays as it is until the edit ends.
	 */
	public void setEditState(boolean editing, boolean animate) {
		this.editing = editing;
	}

	/**
	 * Unfolds or folds away the stickers; the listener is told.
	 */
	public void setExpanded(boolean expand) {
		// When the state is unchanged nothing happens, so the listener never hears the same show
		// or hide twice in a row.
		if (expand == expanded) {
			return;
		}
		expanded = expand;
		// GONE takes the panel out of the layout, leaving only the tab strip.
		panel.setVisibility(expand ? VISIBLE : GONE);
		if (listener != null) {
			if (expand) {
				listener.onPanelShow();
			} else {
				listener.onPanelHide();
			}
		}
	}
}
