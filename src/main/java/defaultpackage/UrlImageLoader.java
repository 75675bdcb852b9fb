package defaultpackage;

import android.content.ContentResolver;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images by URL into views (through Glide) and names drawables as loadable URIs.
 */
public class UrlImageLoader {

    /** Shows the placeholder until the image at the URL (web, file or resource URI) is loaded. */
    public static void load(Context context, String url, int placeholderRes, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.placeholderOf(placeholderRes)).into(imageView);
    }

    /** The drawable as an android.resource:// URI. */
    public static String getDrawableUri(Context context, int drawableRes) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + drawableRes;
    }
}
