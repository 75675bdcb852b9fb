/*
 * Copies a catalogue node's fields straight into the row constructors, without lookups or checks.
 */
package defaultpackage;

import com.melbera.camera.db.FilterBean;
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * Turns catalogue nodes into database rows.
 */
public class BeanConverter {

    public static FilterCategoryBean toFilterCategory(StoreOnlineBean category) {
        // The last argument fills first_filter_id (as CategoryStore reads it), which starts out
        // null.
        return new FilterCategoryBean(category.getId(), category.getName(), category.getPkgName(),
                category.getBanner(), null);
    }

    public static FilterBean toFilter(StoreOnlineBean filter, String path) {
        // path goes into the row as given.
        return new FilterBean(filter.getPkgName(), filter.getName(), filter.getCategoryId(), filter.getBanner(), path);
    }
}
