/*
 * Builds a guide dialog in code: a vertical white layout holding the picture, a large title, a
 * smaller text and one button. Both public constructors feed the private one, one with a drawable
 * resource and the other with an image URL, and refresh picks which source to show. The button
 * dismisses the dialog before calling the listener, so the try action runs with the guide already
 * closed.
 */
package defaultpackage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A one-time guide to a feature: a picture (a drawable or an image URL), a title, a text and one
 * button, which closes the guide and runs the try action if there is one.
 */
public class GuideDialog extends Dialog {
    private final ImageView imageView;
    private final int imageRes;
    private final String imageUrl;

    /** guideId names the guide the picture belongs to. */
    public GuideDialog(Activity activity, int title, int content, int button, int imageRes, String guideId,
                       OnTryClickListener listener) {
        // Passes a null URL, so refresh shows imageRes; guideId goes no further than this call.
        this(activity, imageRes, null, title, content, button, listener);
    }

    public GuideDialog(Activity activity, int title, int content, int button, String imageUrl,
                       OnTryClickListener listener) {
        // Passes 0 as the resource, so refresh loads the URL when it is given.
        this(activity, 0, imageUrl, title, content, button, listener);
    }

    private GuideDialog(Activity activity, int imageRes, String imageUrl, int title, int content, int button,
                        final OnTryClickListener listener) {
        super(activity);
        this.imageRes = imageRes;
        this.imageUrl = imageUrl;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = DensityUtil.dpToPx(activity, 16);
        layout.setPadding(padding, padding, padding, padding);
        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView);
        // The title is set at 18 sp and the body at 14 sp, both built by the text helper.
        layout.addView(text(activity, title, 18));
        layout.addView(text(activity, content, 14));
        Button tryButton = new Button(activity);
        tryButton.setText(button);
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the button just close the guide.
                dismiss();
                if (listener != null) {
                    listener.onTryClick();
                }
            }
        });
        layout.addView(tryButton);
        setContentView(layout);
        // Called once at construction, so the picture is set before the dialog is first shown.
        refresh();
    }

    private static TextView text(Activity activity, int res, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(res);
        // The one-argument setTextSize reads the size in sp.
        view.setTextSize(sizeSp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Shows the picture again, e.g. after the screen comes back. */
    public void refresh() {
        if (imageUrl != null) {
            // A non-null URL always wins over the resource; Glide loads it asynchronously against
            // the dialog's context.
            Glide.with(getContext()).load(imageUrl).into(imageView);
        } else {
            imageView.setImageResource(imageRes);
        }
    }

    public interface OnTryClickListener {
        void onTryClick();
    }
}
