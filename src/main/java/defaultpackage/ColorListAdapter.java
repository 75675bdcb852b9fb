/*
 * Turns a list of ColorListItem into 36 dp square views whose background is an oval in the item's
 * colour. The position held in selected also gets a 3 dp white stroke. Both select and
 * markSelected change that field and then ask the list to redraw, which restyles every visible
 * swatch.
 */
package defaultpackage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Round swatches for a colour list. The selected swatch gets a white ring.
 */
public class ColorListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ColorListItem> items;
    /**
     * Starts at 0, so the first swatch is ringed until another position is chosen.
     */
    private int selected;

    public ColorListAdapter(Context context, List<ColorListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ColorListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /**
     * Selects the swatch at position; the clicked view is styled at once.
     */
    public void markSelected(int position, View view) {
        selected = position;
        if (view != null) {
            // Styling the clicked view directly shows its ring at once; the previously selected
            // swatch loses its ring only when the list redraws.
            style(view, position);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            int size = DensityUtil.dpToPx(context, 36);
            view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        }
        // A recycled view is restyled every time, because it may still carry another position's
        // colour or ring.
        style(view, position);
        return view;
    }

    private void style(View view, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(items.get(position).getColor());
        if (position == selected) {
            swatch.setStroke(DensityUtil.dpToPx(context, 3), 0xFFFFFFFF);
        }
        view.setBackground(swatch);
    }
}
