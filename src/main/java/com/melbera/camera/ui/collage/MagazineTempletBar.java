/*
 * Builds a row of thumbnails, one for each installed template that CategoryStore returns for the
 * number of photos the hosting CollageActivity holds. A click reports the chosen template's
 * full-size frame picture, its position and its width-to-height ratio to the listener. refresh
 * rebuilds the row and reapplies the highlight from the selected package name, which select,
 * setSelPkgName and removeTemplate keep up to date. The context has to be a CollageActivity.
 */
package com.melbera.camera.ui.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melbera.camera.R;
import com.melbera.camera.db.ExtraBean;

import defaultpackage.CategoryStore;
import defaultpackage.DensityUtil;
import defaultpackage.FileUtils;
import defaultpackage.MagazineTemplateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The magazine tool: the installed templates made for this many photos. A template is the folder
 * it was unpacked to; its first picture is the frame laid over the photos.
 */
public class MagazineTempletBar extends HorizontalScrollView {
	private final LinearLayout row;
	private List<ExtraBean> templates = new ArrayList<ExtraBean>();
	private MagazineTemplateListener listener;
	/**
	 * The package name of the chosen template, kept across refresh so the highlight survives a
	 * rebuild.
	 */
	private String selected;

	public MagazineTempletBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		addView(row);
		refresh();
	}

	public void setOnTemplateSelectListener(MagazineTemplateListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the installed templates again.
	 */
	public void refresh() {
		CollageActivity activity = (CollageActivity) getContext();
		// With no photo list, the count is 0.
		int count = activity.bitmaps != null ? activity.bitmaps.size() : 0;
		templates = CategoryStore.getInstance().getTemplates(count, false);
		row.removeAllViews();
		int size = DensityUtil.dpToPx(getContext(), 56);
		for (int i = 0; i < templates.size(); i++) {
			final int position = i;
			ImageView item = new ImageView(getContext());
			item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			File frame = frameOf(templates.get(i));
			if (frame != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Thumbnails are decoded at a quarter of each side, so a sixteenth of the pixels.
				options.inSampleSize = 4;
				item.setImageBitmap(FileUtils.decodeFile(frame.getAbsolutePath(), options));
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// For example, 56 dp at density 3 is 168 pixels, with 21-pixel margins.
			params.setMargins(size / 8, size / 8, size / 8, size / 8);
			row.addView(item, params);
		}
		markSelected();
	}

	private static File frameOf(ExtraBean template) {
		// A missing path or an unreadable folder yields no frame.
		File[] files = template.getPath() == null ? null : new File(template.getPath()).listFiles();
		if (files == null) {
			return null;
		}
		// Sorting by name makes the choice repeatable: of a.jpg and b.png, a.jpg is the frame.
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp")) {
				return file;
			}
		}
		return null;
	}

	private void markSelected() {
		for (int i = 0; i < row.getChildCount(); i++) {
			// The row has one item per template as refresh builds it, so index i of the row
			// matches template i.
			row.getChildAt(i).setBackgroundResource(TextUtils.equals(templates.get(i).getPkgName(), selected)
					? R.drawable.bar_item_unsel_bg : 0);
		}
	}

	private void select(int position) {
		ExtraBean template = templates.get(position);
		File frame = frameOf(template);
		// The full-size frame is decoded here. If decoding fails, nothing changes and the listener
		// is not called.
		Bitmap bitmap = frame == null ? null : FileUtils.decodeFile(frame.getAbsolutePath(), null);
		if (bitmap == null) {
			return;
		}
		selected = template.getPkgName();
		markSelected();
		if (listener != null) {
			// For example, a 1080 x 1440 frame gives a ratio of 0.75.
			listener.onTemplateSelected(bitmap, position, bitmap.getWidth() / (float) bitmap.getHeight());
		}
	}

	/**
	 * Chooses the template of that package, or the first one.
	 */
	public void setSelPkgName(String packageName) {
		int position = 0;
		// If several templates match, the last one wins; if none match, position 0 is used.
		for (int i = 0; i < templates.size(); i++) {
			if (TextUtils.equals(templates.get(i).getPkgName(), packageName)) {
				position = i;
			}
		}
		if (!templates.isEmpty()) {
			select(position);
		}
	}

	/**
	 * The template was uninstalled; when it was chosen, the first one left is chosen.
	 */
	public void removeTemplate(String packageName) {
		// Read before refresh, because refresh rebuilds the list without the removed template.
		boolean wasSelected = TextUtils.equals(packageName, selected);
		refresh();
		if (wasSelected) {
			setSelPkgName(null);
		}
	}
}
