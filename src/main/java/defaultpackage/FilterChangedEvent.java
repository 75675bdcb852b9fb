package defaultpackage;

/**
 * A filter plugin was installed (installedId) or removed (removedCategory); both empty when
 * nothing changed. The screens that show filter packs take it as the filter event, and look again
 * at what is installed.
 */
public class FilterChangedEvent extends FilterApplyEvent {

    public String installedId;
    public String removedCategory;
}
