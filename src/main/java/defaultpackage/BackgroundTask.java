package defaultpackage;

/**
 * A piece of work of the placement ad loader.
 */
abstract class BackgroundTask {

    public abstract void execute();
}
