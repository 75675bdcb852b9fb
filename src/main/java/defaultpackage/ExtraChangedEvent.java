package defaultpackage;

/**
 * A sticker plugin was installed (type 1) or removed (type 3): the sticker pack state change that
 * the store, home and editor screens listen for.
 */
public class ExtraChangedEvent extends PackageStateEvent {

    public ExtraChangedEvent(int action, String pkgName) {
        super(action, pkgName);
    }
}
