package defaultpackage;

import android.graphics.Bitmap;

public interface MagazineTemplateListener {
    /**
     * frame: the template's frame image; ratio: its width over height.
     */
    void onTemplateSelected(Bitmap frame, int position, float ratio);
}
