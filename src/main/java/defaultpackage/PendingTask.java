package defaultpackage;

/**
 * Work that waits for an ad to close; it runs at most once, whoever calls first.
 */
public abstract class PendingTask implements ShowCallback {
    private final int id;
    private boolean done;

    public PendingTask(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public abstract void run();

    public void execute() {
        if (!done) {
            done = true;
            run();
        }
    }

    @Override
    public void onClosed() {
        execute();
    }
}
