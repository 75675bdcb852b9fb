/*
 * LinearLayout subclass that takes a GoodsItem through setData and can be built only from a
 * Context, through its protected constructor.
 */
package com.melbera.camera.ui.entrance.view;

import android.content.Context;
import android.widget.LinearLayout;

import defaultpackage.GoodsItem;

public class GoodsContentItem extends LinearLayout {

    public void setData(GoodsItem goodsItem) {
    }

    protected GoodsContentItem(Context context) {
        super(context);
    }
}
