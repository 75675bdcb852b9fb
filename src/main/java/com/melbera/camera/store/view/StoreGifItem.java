package com.melbera.camera.store.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.ui.entrance.view.GifItemBean;
import com.melbera.camera.widget.HRecyclerView;

import defaultpackage.DensityUtil;
import defaultpackage.GifAdapter;
import defaultpackage.StoreItemListener;

/**
 * A GIF section of a store list: the keyword as title and a row of its GIF stickers. A tap on a
 * GIF or on "more" opens the keyword's GIF list.
 */
public class StoreGifItem extends FrameLayout {
    private final TextView titleView;
    private final HRecyclerView listView;
    private final GifAdapter adapter = new GifAdapter();
    private final StoreItemListener listener;
    private String gifId;

    public StoreGifItem(Context context, StoreItemListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.landscape_list_item, this, true);
        titleView = (TextView) findViewById(R.id.title_name);
        listView = (HRecyclerView) findViewById(R.id.list_view);
        listView.setSpacing(DensityUtil.dpToPx(context, 8f));
        int edge = DensityUtil.dpToPx(context, 18f);
        listView.setPadding(edge, 0, edge, 0);
        adapter.setSelectable(true);
        adapter.setOnGifClickListener(new GifAdapter.OnGifClickListener() {
            @Override
            public void onGifClick(int position) {
                openGroup();
            }
        });
        listView.setAdapter(adapter);
        findViewById(R.id.title_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroup();
            }
        });
    }

    private void openGroup() {
        if (listener != null && gifId != null) {
            listener.onGroupSelected(gifId);
        }
    }

    public void bind(GifItemBean bean, int mode) {
        gifId = bean.getGifId();
        titleView.setText(gifId);
        adapter.setData(bean.getResults());
    }

    /** Slides the row up into place, as the section rows do while the list scrolls. */
    public void playAnimation() {
        setTranslationY(DensityUtil.dpToPx(getContext(), 140f));
        animate().translationY(0f).setDuration(400).start();
    }
}
