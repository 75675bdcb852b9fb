/*
 * Shows a RecyclerView of rows that a subclass builds with loadRows, and fills it again on each
 * attach to the window and on each onResume, showing the empty label when there are no rows. When
 * a subclass returns a nonzero getReturnType, its rows take taps: a tap stores the row's adapter
 * position as the selection and redraws the list so that row shows as selected. collectResult then
 * copies that row's name and package name, plus the return type, into an Intent. A refill keeps
 * the selection by matching the row name.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melbera.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A "my" page: the installed items of one kind, read again each time the page is shown. On the
 * pages that pick an item, a tap selects a row, and collectResult hands the selection back.
 */
public abstract class MyDownloadsPage extends FrameLayout {
    private final List<Row> rows = new ArrayList<>();
    private RecyclerView listView;
    private TextView emptyView;
    /**
     * Index into rows of the tapped row, or -1 for none; reload moves it to the row with the same
     * name.
     */
    private int selected = -1;

    public MyDownloadsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The installed items, in the order to show. */
    protected abstract List<Row> loadRows();

    /** The return type put into the result, or 0 on pages without a selection. */
    protected int getReturnType() {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (RecyclerView) findViewById(R.id.my_list);
        emptyView = (TextView) findViewById(R.id.my_empty);
        // onFinishInflate runs before the view is attached, so listView and emptyView are set
        // before the first reload uses them.
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new RowAdapter());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reload();
    }

    public void onResume() {
        reload();
    }

    /** Nothing is held while the screen is paused; the list is read again on return. */
    public void onPause() {
    }

    public void collectResult(Intent intent) {
        // The range check covers an index left past the end; with no selection the intent gets no
        // extras at all.
        if (selected >= 0 && selected < rows.size()) {
            intent.putExtra("extra_name", rows.get(selected).name);
            intent.putExtra("extra_package_name", rows.get(selected).pkgName);
            intent.putExtra("extra_return_type", getReturnType());
        }
    }

    private void reload() {
        // Remember the selected row before clearing, because its index can change when loadRows
        // returns a different list.
        Row current = selected >= 0 && selected < rows.size() ? rows.get(selected) : null;
        rows.clear();
        rows.addAll(loadRows());
        // Example: the selection was index 1, named "B", and the new rows are A, C, B, so selected
        // becomes 2; if B is gone it becomes -1, and with two rows named B the first one wins.
        selected = current == null ? -1 : indexOf(current.name);
        emptyView.setVisibility(rows.isEmpty() ? VISIBLE : GONE);
        listView.getAdapter().notifyDataSetChanged();
    }

    private int indexOf(String name) {
        for (int i = 0; i < rows.size(); i++) {
            // A null name never matches, so a selected row with a null name loses its selection on
            // reload.
            if (rows.get(i).name != null && rows.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One list entry: name is the shown text and the key that keeps the selection, pkgName goes
     * into the result, and iconUrl may be null.
     */
    protected static class Row {
        final String name;
        final String pkgName;
        final String iconUrl;

        public Row(String name, String pkgName, String iconUrl) {
            this.name = name;
            this.pkgName = pkgName;
            this.iconUrl = iconUrl;
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_download, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            ((TextView) holder.itemView.findViewById(R.id.my_name)).setText(row.name);
            ImageView icon = (ImageView) holder.itemView.findViewById(R.id.my_icon);
            // Set the default first so that a recycled view showing a row without a URL does not
            // keep the previous row's icon.
            icon.setImageResource(R.drawable.default_image);
            if (row.iconUrl != null) {
                Glide.with(icon).load(row.iconUrl).into(icon);
            }
            // The selected state is set on every bind, so rows that are no longer selected are
            // cleared when the list redraws.
            holder.itemView.setSelected(position == selected);
            // Pages with return type 0 set no listener, so their rows can never be selected and
            // collectResult adds nothing.
            if (getReturnType() != 0) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than from the bind, so it stays
                        // right after the list changes; it is -1 while the row is being removed,
                        // which clears the selection.
                        selected = holder.getAdapterPosition();
                        // Rebinds every row so the old row loses its selected state and the new
                        // one gains it.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
