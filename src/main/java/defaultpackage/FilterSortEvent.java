package defaultpackage;

/**
 * The installed filter packs were put in a new order; filter lists reload them.
 */
public class FilterSortEvent {
}
