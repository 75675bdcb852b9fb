/*
 * Runnable that advances a RippleDrawable one step, calling its touch or wave update according to
 * the type it reports.
 */
package defaultpackage;

import com.b1.b2.b3.material.drawable.RippleDrawable;

public class RippleTask implements Runnable {
    final RippleDrawable drawable;

    public RippleTask(RippleDrawable drawable) {
        this.drawable = drawable;
    }

    // Continues the ripple animation according to the drawable's current state.
    @Override
    public void run() {
        // Types -1 and 0 both take the touch update and 1 the wave update; any other type does
        // nothing.
        switch (RippleDrawable.getRippleType(drawable)) {
            case -1:
            case 0:
                RippleDrawable.updateTouch(drawable);
                break;
            case 1:
                RippleDrawable.updateWave(drawable);
                break;
            default:
                break;
        }

    }
}
