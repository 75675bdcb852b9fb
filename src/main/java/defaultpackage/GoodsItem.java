package defaultpackage;

import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * A store section row: the section module with its children shown in a horizontal list. The
 * style picks the tile size, the view type the kind of tile (3 sticker and 7 template tiles carry
 * a download button), the row count how many rows the section spans.
 */
public class GoodsItem implements ListItem {
    private final StoreOnlineBean bean;
    private int style = 1;
    private int viewType = 1;
    private int rowCount = 1;

    public GoodsItem(StoreOnlineBean bean) {
        this.bean = bean;
    }

    public void setLayoutType(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public StoreOnlineBean getData() {
        return bean;
    }

    @Override
    public int getItemType() {
        return viewType;
    }
}
