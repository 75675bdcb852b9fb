package defaultpackage;

import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.List;

/**
 * One line of store tiles: the items it shows, its index in the list, the store type of its
 * tiles and the tile size in pixels.
 */
public class StoreLineData implements ListItem {
    private final List<StoreOnlineBean> items;
    private final int lineIndex;
    private final int type;
    private final int itemWidth;
    private final int itemHeight;

    public StoreLineData(List<StoreOnlineBean> items, int lineIndex, int type, int itemWidth, int itemHeight) {
        this.items = items;
        this.lineIndex = lineIndex;
        this.type = type;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public List<StoreOnlineBean> getItems() {
        return items;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public int getType() {
        return type;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public Object getData() {
        return items;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
