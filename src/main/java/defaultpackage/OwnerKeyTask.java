/*
 * Worker task that, when run, passes its stored key to the owner view's handleKey.
 */
package defaultpackage;

class OwnerKeyTask extends WorkerTask {
    final OwnerView owner;
    final String key;

    OwnerKeyTask(OwnerView owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void doWork() {
        owner.handleKey(key);
    }
}
