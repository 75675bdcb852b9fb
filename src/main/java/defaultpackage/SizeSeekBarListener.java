package defaultpackage;

import com.melbera.camera.ui.image.hair.CustomSizeSeekBar;

/**
 * Callbacks of a CustomSizeSeekBar (brush size), in the shape of SeekBar.OnSeekBarChangeListener.
 */
public interface SizeSeekBarListener {

    void onProgressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(CustomSizeSeekBar seekBar);

    void onStopTrackingTouch(CustomSizeSeekBar seekBar);
}
