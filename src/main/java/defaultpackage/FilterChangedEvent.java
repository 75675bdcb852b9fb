package defaultpackage;

/**
 * A filter plugin was installed (installedId) or removed (removedCategory); both empty when
 * nothing changed.
 */
public class FilterChangedEvent {

    public String installedId;
    public String removedCategory;
}
