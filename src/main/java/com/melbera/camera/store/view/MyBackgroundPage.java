/*
 * Lists each background category from CategoryStore as a row with only a name, so rows keep the
 * default image and the result gets a null package name; a nonzero return type makes rows
 * tappable.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melbera.camera.db.BackgroundCategoryBean;

import defaultpackage.CategoryStore;

import java.util.ArrayList;
import java.util.List;

/**
 * "My backgrounds": the installed background packs; a tapped pack is handed back as the
 * selection.
 */
public class MyBackgroundPage extends MyDownloadsPage {

    public MyBackgroundPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (BackgroundCategoryBean category : CategoryStore.getInstance().getBackgroundCategories()) {
            rows.add(new Row(category.getName(), null, null));
        }
        return rows;
    }

    @Override
    protected int getReturnType() {
        // Nonzero, so MyDownloadsPage sets a click listener on each row and collectResult writes
        // this value with the selection.
        return 4;
    }
}
