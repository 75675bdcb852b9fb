/*
 * Builds its own full-window FrameLayout with a 240dp image centred in it, and loads the chosen
 * GIF's URL with Glide, either as an animation or as a still bitmap. Tapping the dimmed layer
 * dismisses the window, and toggle opens or closes it.
 */
package defaultpackage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.melbera.camera.gif.bean.TenorResult;

import java.util.List;

/**
 * Full-screen preview of one GIF sticker over a dimmed screen; a tap anywhere closes it.
 */
public class StickerPopup extends PopupWindow {

    public StickerPopup(Activity activity, List<TenorResult> gifs, int position, String previewName, boolean animated) {
        // Passing true makes the popup focusable, so it takes key input such as back.
        super(new FrameLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        FrameLayout root = (FrameLayout) getContentView();
        // 0x99 alpha is about 60 percent black behind the image.
        root.setBackgroundColor(0x99000000);
        ImageView image = new ImageView(activity);
        int size = DensityUtil.dpToPx(activity, 240f);
        root.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        String url = gifs.get(position).getUrl();
        if (animated) {
            Glide.with(activity).asGif().load(url).into(image);
        } else {
            // asBitmap shows a single still frame instead of the animation.
            Glide.with(activity).asBitmap().load(url).into(image);
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A transparent background together with outside touch lets a touch outside the content
        // dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /** Shows the preview at the given place, or closes it when it is showing. */
    public void toggle(View parent, int gravity, int x, int y) {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, gravity, x, y);
        }
    }
}
