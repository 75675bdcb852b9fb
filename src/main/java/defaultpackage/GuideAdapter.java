/*
 * Inflates an item_guide row per GuideItem and on each bind fills in its title resource and
 * message text, then applies the title and text fonts.
 */
package defaultpackage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbera.camera.R;

import java.util.ArrayList;

/**
 * Rows of the guide screen: each shows a GuideItem's title and message.
 */
public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.Holder> {

    private ArrayList<GuideItem> items = new ArrayList<>();

    /**
     * Keeps the caller's list object itself, so later edits to it appear only after another
     * setItems or a notify call.
     */
    public void setItems(ArrayList<GuideItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GuideItem item = items.get(position);
        // An int passed to setText is read as a string resource id.
        holder.title.setText(item.getTitleRes());
        holder.message.setText(item.getMessage());
        // Fonts are set on every bind rather than once per row.
        FontUtils.applyTitleFont(holder.title);
        FontUtils.applyTextFont(holder.message);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;

        Holder(View itemView) {
            super(itemView);
            // The two views are looked up once per created row and reused by every later bind.
            title = itemView.findViewById(R.id.guide_item_title);
            message = itemView.findViewById(R.id.guide_item_message);
        }
    }
}
