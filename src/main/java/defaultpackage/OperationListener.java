package defaultpackage;

/**
 * Told the number of operations a beauty tool holds after each change; 0 means no edits.
 */
public interface OperationListener {

    void onChanged(int type);
}
