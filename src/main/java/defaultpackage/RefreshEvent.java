package defaultpackage;

/**
 * Asks the screens to refresh after a store screen closed.
 */
public class RefreshEvent {

}
