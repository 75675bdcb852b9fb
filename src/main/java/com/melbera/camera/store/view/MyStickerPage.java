/*
 * Lists each sticker from CategoryStore by name and package name, with no icon, so rows show the
 * default image; getReturnType stays 0, so rows take no taps and collectResult adds nothing.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melbera.camera.db.ExtraBean;

import defaultpackage.CategoryStore;

import java.util.ArrayList;
import java.util.List;

/**
 * "My stickers": the installed sticker packs.
 */
public class MyStickerPage extends MyDownloadsPage {

    public MyStickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (ExtraBean sticker : CategoryStore.getInstance().getStickers()) {
            rows.add(new Row(sticker.getName(), sticker.getPkgName(), null));
        }
        return rows;
    }
}
