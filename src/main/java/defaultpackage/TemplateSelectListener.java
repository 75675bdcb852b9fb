/*
 * Receives the chosen template shape and the chosen ratio, each through its own call.
 */
package defaultpackage;

import com.melbera.camera.image.collage.templet.Ratio;

public interface TemplateSelectListener {
    void onTemplateSelected(PolygonShape templet);

    void onRatioSelected(Ratio.RATIO ratio);
}
