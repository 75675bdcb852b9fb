package defaultpackage;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the items, and lets subclasses build and bind holders. The
 * view pool in sharedState is handed to the nested horizontal lists, so their item views are
 * reused across rows.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final RecyclerView.RecycledViewPool sharedState = new RecyclerView.RecycledViewPool();
    private List<T> items = new ArrayList<>();
    private ItemClickHelper clickHelper;

    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position)
            throws PackageManager.NameNotFoundException;

    public long getStableItemId(int position) {
        return RecyclerView.NO_ID;
    }

    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    public List<T> getItems() {
        return items;
    }

    /** The item views made from now on report their taps to the helper. */
    public void setClickHelper(ItemClickHelper clickHelper) {
        this.clickHelper = clickHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createItemHolder(parent, viewType);
        if (clickHelper != null) {
            clickHelper.attach(holder.itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            bindItemHolder(holder, position);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("BaseRecyclerAdapter", "package of item " + position + " is gone", e);
        }
    }

    @Override
    public long getItemId(int position) {
        return getStableItemId(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
