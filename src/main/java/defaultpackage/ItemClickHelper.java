package defaultpackage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports taps on the item views of a list with their position. The list's adapter hands each
 * item view it creates to attach() (BaseRecyclerAdapter.setClickHelper).
 */
public class ItemClickHelper implements View.OnClickListener {

    public interface ItemClickListener {
        void onItemClick(RecyclerView parent, View child, int position, long id);
    }

    private final RecyclerView recyclerView;
    private ItemClickListener listener;

    /** adapter: the adapter whose item views report taps, through its setClickHelper. */
    public ItemClickHelper(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void attach(View itemView) {
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View child) {
        int position = recyclerView.getChildAdapterPosition(child);
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(recyclerView, child, position, recyclerView.getChildItemId(child));
        }
    }
}
