/*
 * Builds one equally weighted TextView per builder label and tracks a single selected index, which
 * stays -1 until something is selected. Clicks and calls from code both go through select, which
 * asks the listener first. The index and the item colours change only when there is no listener or
 * the listener returns true.
 */
package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of labelled steps, one of them selected. A tap asks the listener, which may refuse it.
 */
public class CustomSeekButton extends LinearLayout {

    private final ArrayList<TextView> items = new ArrayList<TextView>();
    /**
     * -1 means none; an index outside the items is accepted and leaves every item grey.
     */
    private int curSelectIndex = -1;
    private SelectedListener listener;

    public CustomSeekButton(Context context) {
        this(context, null);
    }

    public CustomSeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setBuilder(SeekButtonBuilder builder) {
        // Rebuilding drops the old items but keeps curSelectIndex, so the same position is
        // highlighted among the new labels.
        removeAllViews();
        items.clear();
        for (int i = 0; i < builder.labels.size(); i++) {
            // Copied into a final local so that each click listener keeps its own position.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(builder.labels.get(i));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index, true);
                }
            });
            items.add(item);
            // Width 0 with weight 1 splits the row equally among the items.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    /**
     * Selects index unless the listener refuses it; user tells whether the user picked it.
     */
    public void select(int index, boolean user) {
        // The listener sees the request before any state changes; a refusal leaves the previous
        // selection and colours in place.
        if (listener != null && !listener.onSelect(user, index)) {
            return;
        }
        curSelectIndex = index;
        refresh();
    }

    public int getCurSelectIndex() {
        return curSelectIndex;
    }

    public void setSelectedListener(SelectedListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < items.size(); i++) {
            // The selected item is white and marked selected; the others are grey.
            items.get(i).setTextColor(i == curSelectIndex ? Color.WHITE : Color.GRAY);
            items.get(i).setSelected(i == curSelectIndex);
        }
    }

    public static class SeekButtonBuilder {

        private final ArrayList<String> labels = new ArrayList<String>();

        public SeekButtonBuilder addItem(String label) {
            labels.add(label);
            return this;
        }
    }

    public interface SelectedListener {

        /**
         * Returns false to refuse the selection.
         */
        boolean onSelect(boolean user, int index);
    }
}
