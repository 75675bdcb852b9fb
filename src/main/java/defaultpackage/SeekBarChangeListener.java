package defaultpackage;

/**
 * The collage's name for a CustomNumSeekBar listener.
 */
public interface SeekBarChangeListener extends NumSeekBarListener {
}
