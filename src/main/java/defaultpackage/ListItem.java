package defaultpackage;

/**
 * One row of a store or home list. getItemType tells the adapters what kind of row it is.
 */
public interface ListItem {

    Object getData();

    int getItemType();
}
