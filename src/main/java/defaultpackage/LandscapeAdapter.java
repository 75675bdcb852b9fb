/*
 * Shows a section's child modules as tiles of one fixed size, each an entrance GoodsItem view
 * bound with its module, its position and the adapter's mode. When attached, the list takes the
 * shared view pool if one was set and gets the edge padding on both sides. setSharedState and
 * setEdgePadding therefore take effect only if called before the adapter is attached.
 */
package defaultpackage;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list of one store section: one tile per child module. Tiles of sections with a
 * download button (stickers, templates) also show the name and the button; taps go to the
 * item listener.
 */
public class LandscapeAdapter extends RecyclerView.Adapter<LandscapeAdapter.TileHolder> {
    private final StoreItemListener listener;
    private final int itemWidth;
    private final int itemHeight;
    private final boolean withButton;
    private final int mode;
    private List<StoreOnlineBean> modules = new ArrayList<>();
    private RecyclerView.RecycledViewPool sharedPool;
    private int edgePadding;

    public LandscapeAdapter(StoreItemListener listener, int itemWidth, int itemHeight, boolean withButton, int mode) {
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.withButton = withButton;
        this.mode = mode;
    }

    public void setModules(List<StoreOnlineBean> modules) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.modules = modules != null ? modules : new ArrayList<StoreOnlineBean>();
        notifyDataSetChanged();
    }

    /**
     * Behaves the same as setModules; the list object is kept, not copied.
     */
    public void updateModules(ArrayList<StoreOnlineBean> modules) {
        setModules(modules);
    }

    public void setSharedState(RecyclerView.RecycledViewPool pool) {
        this.sharedPool = pool;
    }

    public void setEdgePadding(int padding) {
        this.edgePadding = padding;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (sharedPool != null) {
            recyclerView.setRecycledViewPool(sharedPool);
        }
        // Only the left and right padding come from edgePadding; top and bottom are set to 0.
        recyclerView.setPadding(edgePadding, 0, edgePadding, 0);
    }

    /** Rows share one view pool, so tiles of another size or kind get another view type. */
    @Override
    public int getItemViewType(int position) {
        // Puts the width from bit 17 up, the height in bits 1 to 16 and the button flag in bit 0.
        // For example, width 100, height 120 with a button gives 13107200 + 240 + 1 = 13107441.
        // All positions of one adapter share this type.
        return (itemWidth << 17) | (itemHeight << 1) | (withButton ? 1 : 0);
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int nameMargin = DensityUtil.dpToPx(parent.getContext(), 8f);
        return new TileHolder(new com.melbera.camera.ui.entrance.view.GoodsItem(parent.getContext(),
                itemWidth, itemHeight, 0, listener, withButton, nameMargin));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        // Every bind passes this adapter's mode along with the module and its position.
        holder.tile.bind(modules.get(position), position, mode);
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final com.melbera.camera.ui.entrance.view.GoodsItem tile;

        TileHolder(com.melbera.camera.ui.entrance.view.GoodsItem tile) {
            super(tile);
            this.tile = tile;
        }
    }
}
