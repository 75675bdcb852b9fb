package defaultpackage;

/**
 * A template changed: type 2 to be applied, 3 removed.
 */
public class StoreEvent {

    public int type;
    public String pkgName;

    public StoreEvent(int type, String pkgName) {
        this.type = type;
        this.pkgName = pkgName;
    }
}
