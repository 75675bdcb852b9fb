package defaultpackage;

/**
 * A sticker plugin was installed (action 1) or removed (action 3).
 */
public class ExtraChangedEvent {

    public final int action;
    public final String pkgName;

    public ExtraChangedEvent(int action, String pkgName) {
        this.action = action;
        this.pkgName = pkgName;
    }
}
