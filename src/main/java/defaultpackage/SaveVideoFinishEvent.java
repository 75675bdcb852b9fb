/*
 * Carries a video save's outcome: whether it succeeded, and the file path.
 */
package defaultpackage;

public class SaveVideoFinishEvent {
    public final boolean success;
    public final String path;

    public SaveVideoFinishEvent(boolean success, String path) {
        this.success = success;
        this.path = path;
    }
}
