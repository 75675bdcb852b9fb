package defaultpackage;

/**
 * A piece of work that can be stopped.
 */
public interface Cancelable {

    void stop();
}
