package defaultpackage;

/**
 * A task meant to run again after the given number of days.
 */
abstract class ScheduledTask implements Runnable {

    final int repeatAfterDays;

    ScheduledTask(int repeatAfterDays) {
        this.repeatAfterDays = repeatAfterDays;
    }

    @Override
    public abstract void run();
}
