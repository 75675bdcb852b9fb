package defaultpackage;

import com.melbera.camera.widget.CustomNumSeekBar;

/**
 * Callbacks of a CustomNumSeekBar, in the shape of SeekBar.OnSeekBarChangeListener.
 */
public interface NumSeekBarListener {

    void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(CustomNumSeekBar seekBar);

    void onStopTrackingTouch(CustomNumSeekBar seekBar);
}
