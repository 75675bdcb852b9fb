/*
 * Binds TenorResult items to ImageView cells built in code. A cell's size is chosen when it is
 * created, from the parent RecyclerView's layout manager. Glide loads the full URL as a GIF when
 * autoplay is on, else the preview URL as a still bitmap. Clicks report the adapter position only
 * while the adapter is selectable.
 */
package defaultpackage;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melbera.camera.R;
import com.melbera.camera.gif.bean.TenorResult;

import java.util.ArrayList;
import java.util.List;

/**
 * GIF stickers from a search, one cell each: animated when autoplay is on, else the first frame.
 * In a horizontal row the cells are fixed squares; in a grid they fill their column.
 */
public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifHolder> {
    private List<TenorResult> data = new ArrayList<>();
    private boolean autoPlay = true;
    private boolean selectable = false;
    private OnGifClickListener onGifClickListener;

    public GifAdapter() {
    }

    /**
     * Takes effect only for cells bound afterwards; nothing is refreshed here, and setSelectable
     * behaves the same way.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setData(List<TenorResult> data) {
        // Null becomes an empty list, so getItemCount and binding never see null; every cell is
        // then rebound.
        this.data = data != null ? data : new ArrayList<TenorResult>();
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnGifClickListener(OnGifClickListener listener) {
        this.onGifClickListener = listener;
    }

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView list = (RecyclerView) parent;
        // Any horizontal LinearLayoutManager counts as a row, a horizontal GridLayoutManager
        // included since it extends LinearLayoutManager.
        boolean row = list.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) list.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
        // Row cells are 96dp squares; other cells are 150dp tall and match the parent's width.
        int size = DensityUtil.dpToPx(parent.getContext(), row ? 96f : 150f);
        ImageView cell = new ImageView(parent.getContext());
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.setLayoutParams(new RecyclerView.LayoutParams(row ? size : ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new GifHolder(cell);
    }

    @Override
    public void onBindViewHolder(final GifHolder holder, int position) {
        String url = autoPlay ? data.get(position).getUrl() : data.get(position).getPreviewUrl();
        // The placeholder is set first so a recycled cell doesn't keep showing its previous GIF
        // while the new one loads.
        holder.image.setImageResource(R.drawable.default_image);
        if (autoPlay) {
            Glide.with(holder.image).asGif().load(url).into(holder.image);
        } else {
            Glide.with(holder.image).asBitmap().load(url).into(holder.image);
        }
        if (selectable) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because items may have moved since
                    // binding; NO_POSITION is skipped.
                    int at = holder.getAdapterPosition();
                    if (onGifClickListener != null && at != RecyclerView.NO_POSITION) {
                        onGifClickListener.onGifClick(at);
                    }
                }
            });
        } else {
            // Clearing both the listener and clickable keeps a recycled cell from staying
            // clickable after it was bound while selectable.
            holder.image.setOnClickListener(null);
            holder.image.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnGifClickListener {
        void onGifClick(int position);
    }

    static class GifHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        GifHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
