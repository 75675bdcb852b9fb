package defaultpackage;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Shrinks the pages beside the current one of a ViewPager down to minScale. */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private final float minScale;

    public ScalePageTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1, Math.abs(position));
        float scale = 1 - (1 - minScale) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
