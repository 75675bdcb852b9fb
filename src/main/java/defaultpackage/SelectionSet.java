/*
 * Abstract indexed selection: a size and a selected state for each index.
 */
package defaultpackage;

public abstract class SelectionSet {

    public abstract int size();
    public abstract boolean isSelected(int index);
}
