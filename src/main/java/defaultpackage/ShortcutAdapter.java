/*
 * Binds ShortcutItems to inflated FunButtonView cells, using each shortcut's id as the stable item
 * id. It keeps the RecyclerView it is attached to, so that playHintAnimation can walk the cells
 * currently laid out and ask each one to update its state.
 */
package defaultpackage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.ui.entrance.FunButtonView;

/**
 * The home screen's shortcut row: one FunButtonView cell per ShortcutItem, whose item id is the
 * shortcut's id. The hint animation lets the cells show their hint (the collage animation and its
 * red dot).
 */
public class ShortcutAdapter extends BaseRecyclerAdapter<ShortcutItem> {

    private RecyclerView recyclerView;

    public ShortcutAdapter() {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared on detach so that the adapter does not keep the old list and its views alive.
        this.recyclerView = null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.entrance_shortcut_item, parent, false);
        // An anonymous subclass because RecyclerView.ViewHolder is abstract; the cell itself
        // carries the views that bindItemHolder looks up.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        ShortcutItem item = getItems().get(position);
        // The cast assumes that the root view of entrance_shortcut_item is a FunButtonView.
        FunButtonView cell = (FunButtonView) holder.itemView;
        cell.setType(item.getId());
        if (item.getIconRes() != 0) {
            ((ImageView) cell.findViewById(R.id.iv_icon)).setImageResource(item.getIconRes());
        }
        TextView label = (TextView) cell.findViewById(R.id.tv_name);
        label.setText(item.getLabelRes());
        FontUtils.applyFont(label);
    }

    @Override
    public long getStableItemId(int position) {
        // Two shortcuts with the same id would give equal item ids here.
        return getItems().get(position).getId();
    }

    /** Lets every cell on screen show its hint. */
    public void playHintAnimation() {
        if (recyclerView == null) {
            return;
        }
        // Only the children laid out now are visited; cells bound later do not get this call.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof FunButtonView) {
                ((FunButtonView) child).updateState();
            }
        }
    }
}
