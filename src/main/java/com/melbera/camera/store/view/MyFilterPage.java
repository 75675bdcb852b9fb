/*
 * Lists each filter category from CategoryStore with its name, package name and icon URL, so Glide
 * loads the icon over the default image; return type 1 makes rows tappable, so a chosen pack goes
 * into the result.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melbera.camera.db.FilterCategoryBean;

import defaultpackage.CategoryStore;

import java.util.ArrayList;
import java.util.List;

/**
 * "My filters": the installed filter packs; a tapped pack is handed back as the selection.
 */
public class MyFilterPage extends MyDownloadsPage {

    public MyFilterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (FilterCategoryBean category : CategoryStore.getInstance().getFilterCategories()) {
            rows.add(new Row(category.getName(), category.getPkgName(), category.getIconUrl()));
        }
        return rows;
    }

    @Override
    protected int getReturnType() {
        return 1;
    }
}
