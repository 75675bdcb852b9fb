package defaultpackage;

/**
 * The kinds of media the gallery lists, as stored in ThumbnailBean.getType() and BitmapBean.type:
 * still photo, GIF (shown by Sketch, which animates it), photo too large to show whole (tiled),
 * text, and video.
 */
public class MediaType {
    public static final int IMAGE = 0;
    public static final int GIF = 1;
    public static final int TILED = 2;
    public static final int TEXT = 3;
    public static final int VIDEO = 4;

    /** Kind of a media store item from its MIME type. */
    public static int fromMimeType(String mimeType) {
        if (mimeType != null && mimeType.startsWith("video/")) {
            return VIDEO;
        }
        return "image/gif".equalsIgnoreCase(mimeType) ? GIF : IMAGE;
    }

    public static boolean isImage(int type) {
        return type == IMAGE || type == GIF || type == TILED;
    }

    public static boolean isSketch(int type) {
        return type == GIF;
    }

    public static boolean isGif(int type) {
        return type == GIF;
    }

    public static boolean isTiled(int type) {
        return type == TILED;
    }

    public static boolean isVideo(int type) {
        return type == VIDEO;
    }

    public static boolean isText(int type) {
        return type == TEXT;
    }

    /** Photos and videos count in the "checked/total" figure; text items don't. */
    public static boolean isCountable(int type) {
        return isImage(type) || isVideo(type);
    }

    /** GIFs are published as they are; the photo and video editors don't take them. */
    public static boolean isDirectUploadType(int type) {
        return type == GIF;
    }
}
