/*
 * Lists the templates that CategoryStore.getTemplates(0, true) returns, by name and package name,
 * with no icon; the return type stays 0, so the list only displays and collectResult never writes
 * a selection.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melbera.camera.db.ExtraBean;

import defaultpackage.CategoryStore;

import java.util.ArrayList;
import java.util.List;

/**
 * "My templates": every installed template.
 */
public class MyTemplatePage extends MyDownloadsPage {

    public MyTemplatePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (ExtraBean template : CategoryStore.getInstance().getTemplates(0, true)) {
            rows.add(new Row(template.getName(), template.getPkgName(), null));
        }
        return rows;
    }
}
