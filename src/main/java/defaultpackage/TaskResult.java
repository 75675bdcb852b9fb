package defaultpackage;

/**
 * The result of a background task.
 */
public class TaskResult {
}
