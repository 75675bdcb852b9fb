package defaultpackage;

/**
 * Holds the owner and key so doWork can pass them to handleKey.
 */
class OwnerKeyTask extends WorkerTask {
    final OwnerView owner;
    final String key;

    OwnerKeyTask(OwnerView rotationView, String name) {
        this.owner = rotationView;
        this.key = name;
    }

    @Override
    public void doWork() {
        owner.handleKey(key);
    }
}
