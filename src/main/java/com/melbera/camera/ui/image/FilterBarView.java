/*
 * Builds a horizontal row of text buttons, one per filter: the default filter first, then the
 * filters DbManager lists for each category in CategoryStore's order. init rebuilds everything and
 * keeps the current filter object, with its strength, when an entry with the same category and
 * name is still present; otherwise the first entry becomes current. A click goes through select,
 * which highlights the entry and hands the filter to the hosting activity. The context must be a
 * MediaEditBaseActivity, because select and resetFilter cast to it without checking.
 */
package com.melbera.camera.ui.image;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.db.FilterBean;
import com.melbera.camera.db.FilterCategoryBean;
import com.ox.gpuimage.GPUImageFilter;

import defaultpackage.CategoryStore;
import defaultpackage.DbManager;
import defaultpackage.DensityUtil;
import defaultpackage.EditBarHost;
import defaultpackage.FilterApplyEvent;
import defaultpackage.FilterHelper;
import defaultpackage.FilterSortEvent;

import java.util.ArrayList;

/**
 * The filter tool: the unfiltered original and the filters of the installed filter packs. A
 * chosen filter goes to the screen (MediaEditBaseActivity.onFilterSelected); choosing it again
 * opens its strength slider.
 */
public class FilterBarView extends HorizontalScrollView {

	private static class Choice {
		final String name;
		final FilterCategoryBean category;
		final GPUImageFilter filter;

		Choice(String name, FilterCategoryBean category, GPUImageFilter filter) {
			this.name = name;
			this.category = category;
			this.filter = filter;
		}
	}

	private final LinearLayout row;
	/**
	 * One instance for the bar's whole life; select and ImageEditActivity compare against it by
	 * identity to tell the original apart.
	 */
	private final GPUImageFilter defaultFilter = new GPUImageFilter();
	/**
	 * Kept parallel to the row's children, index for index, which markCurrent relies on.
	 */
	private final ArrayList<Choice> choices = new ArrayList<Choice>();
	private Choice current;
	private int sourceType;
	private boolean saveStatus;

	public FilterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		addView(row);
	}

	/**
	 * The kind of picture filtered (4: a collage).
	 */
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setSaveStatus(boolean saveStatus) {
		this.saveStatus = saveStatus;
	}

	public void init() {
		// Remembered so a rebuild, e.g. after the packs are reordered, can keep the chosen filter.
		Choice previous = current;
		current = null;
		choices.clear();
		choices.add(new Choice(FilterHelper.DEFAULT_FILTER_NAME, null, defaultFilter));
		for (FilterCategoryBean category : CategoryStore.getInstance().getFilterCategories()) {
			for (FilterBean filter : DbManager.getInstance().getFiltersByCategory(category.getName())) {
				if (current == null && previous != null && previous.category != null
						&& TextUtils.equals(previous.category.getName(), category.getName())
						&& TextUtils.equals(previous.name, filter.getName())) {
					// Reuses the previous filter object so its strength survives; each other entry
					// gets a fresh GPUImageFilter on every rebuild.
					current = new Choice(filter.getName(), category, previous.filter);
					choices.add(current);
					continue;
				}
				choices.add(new Choice(filter.getName(), category, new GPUImageFilter()));
			}
		}
		if (current == null) {
			// No match, or nothing chosen before: the default entry at index 0 becomes current.
			current = choices.get(0);
		}
		row.removeAllViews();
		int padding = DensityUtil.dpToPx(getContext(), 12);
		for (final Choice choice : choices) {
			TextView item = new TextView(getContext());
			item.setText(choice.name);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(choice);
				}
			});
			row.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		markCurrent();
	}

	private void markCurrent() {
		int highlight = getResources().getColor(R.color.collage_highlight_color);
		for (int i = 0; i < row.getChildCount(); i++) {
			((TextView) row.getChildAt(i)).setTextColor(choices.get(i) == current ? highlight : Color.DKGRAY);
		}
	}

	private void select(Choice choice) {
		// The host is optional; without it the slider and effect name are simply not shown.
		EditBarHost host = getContext() instanceof EditBarHost ? (EditBarHost) getContext() : null;
		// A second tap on the current, non-default entry opens the slider at its present strength,
		// e.g. 0.75 becomes 75 of 100, and the filter is not reapplied.
		if (choice == current && choice.filter != defaultFilter) {
			if (host != null) {
				host.showEffectProgress(Math.round(FilterHelper.getIntensity(choice.filter) * 100), 100);
			}
			return;
		}
		current = choice;
		markCurrent();
		((MediaEditBaseActivity) getContext()).onFilterSelected(choice.filter);
		if (host != null && choice.filter != defaultFilter) {
			host.showEffectName(choice.name);
		}
	}

	public GPUImageFilter getDefaultFilter() {
		return defaultFilter;
	}

	public FilterCategoryBean getCurrentFilterCategoryBean() {
		return current != null ? current.category : null;
	}

	/**
	 * Strength in percent of the current filter.
	 */
	public void setFilterIntensity(int percent) {
		if (current != null) {
			// Percent becomes a fraction: 60 is stored as 0.6.
			FilterHelper.setIntensity(current.filter, percent / 100f);
		}
	}

	/**
	 * The slider was confirmed or cancelled: the filter's row shows again.
	 */
	public void finishAdjust() {
		setVisibility(VISIBLE);
	}

	/**
	 * Back to the original.
	 */
	public void resetFilter() {
		// The list is empty only before the first init.
		current = choices.isEmpty() ? null : choices.get(0);
		markCurrent();
		((MediaEditBaseActivity) getContext()).onFilterReset();
	}

	/**
	 * The packs were reordered: the list is read again.
	 */
	public void sortCategories(FilterSortEvent event) {
		init();
	}

	/**
	 * The store applied a pack: the list is read again and its named filter, or its first one,
	 * is chosen.
	 */
	public void applyFilterEvent(FilterApplyEvent event) {
		// Rebuilding first puts a pack installed meanwhile into the list.
		init();
		for (Choice choice : choices) {
			// A pack matches by package name or by category id; with no filterName its first
			// filter in list order wins, which is what ImageEditActivity's event gets.
			if (choice.category != null && (TextUtils.equals(choice.category.getPkgName(), event.pkgName)
					|| TextUtils.equals(choice.category.getId(), event.categoryId))
					&& (TextUtils.isEmpty(event.filterName) || event.filterName.equals(choice.name))) {
				select(choice);
				// Only the first match is selected; with none, the entry chosen by init stays
				// current without being reported.
				return;
			}
		}
	}
}
