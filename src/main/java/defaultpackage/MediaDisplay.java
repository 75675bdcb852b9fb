package defaultpackage;

import android.widget.ImageView;

/** A view that shows one photo from its path, with a placeholder while it loads. */
public interface MediaDisplay {
    ImageView getDisplayView();

    void display(BitmapMemoryCache cache, String path, PlaceholderCallback placeholder);
}
