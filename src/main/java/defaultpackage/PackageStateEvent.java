package defaultpackage;

/**
 * A sticker pack changed: type 1 installed, 2 to be applied, 3 removed.
 */
public class PackageStateEvent {

    public int type;
    public String pkgName;
    public String title;

    public PackageStateEvent(int type, String pkgName) {
        this.type = type;
        this.pkgName = pkgName;
    }

    public PackageStateEvent(int type, String pkgName, String title) {
        this(type, pkgName);
        this.title = title;
    }
}
