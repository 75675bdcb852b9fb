package defaultpackage;

/**
 * A filter to apply: the pack's id and the filter's package; filterCategoryId names a pack that is
 * no longer installed.
 */
public class FilterApplyEvent {

    public String categoryId;
    public String pkgName;
    public String filterName;
    public String filterCategoryId;
}
