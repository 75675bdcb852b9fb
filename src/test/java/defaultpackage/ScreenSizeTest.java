/*
 * Robolectric test using native graphics on a 320 by 480 dp screen at mdpi, where one dp is one
 * pixel. It writes a 2560 by 1280 PNG, reads its BitmapBean and sets a 90 degree rotation. It then
 * checks the sample size and the bitmap sizes that loadBitmap and decodeBitmap return.
 */
package defaultpackage;

import android.graphics.Bitmap;
import android.net.Uri;

import com.melbera.camera.model.BitmapBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ScreenSizeTest {

    @Test
    public void picturesAreSampledToTheScreenOrTheirCollageCellAndTurnedUpright() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2560, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapBean bean = ScreenSize.getBitmapBean(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        assertEquals(2560, bean.width);
        assertEquals(MediaType.IMAGE, bean.type);
        // With the 90 degree rotation, each decoded bitmap comes back with its width and height
        // swapped.
        bean.degree = 90;

        // Screen 320 x 480: halving twice would leave 640 x 320, lower than the screen.
        Bitmap full = ScreenSize.loadBitmap(bean);
        assertEquals(2, bean.sampleSize);
        assertEquals(640, full.getWidth());
        // Sampling by 2 gives 1280 by 640, and turning it upright gives 640 by 1280.
        assertEquals(1280, full.getHeight());

        // Four cells: 160 px squares; the picture keeps 160 px on its short side.
        Bitmap cell = ScreenSize.decodeBitmap(bean, 4);
        assertEquals(160, cell.getWidth());
        assertEquals(320, cell.getHeight());
    }
}
