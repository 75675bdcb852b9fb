package defaultpackage;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Every Timeout method is passed to the delegate, and these overrides never use this object's
 * inherited state.
 */
public class ForwardingTimeout extends Timeout {

    private Timeout delegate;

    /**
     * Create a wrapping timeout that passes method calls to {@code delegate}.
     */
    public ForwardingTimeout(Timeout delegate) {
        super();
        // Null is rejected up front so forwarded calls never reach a null delegate.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.delegate = delegate;
    }

    /** Returns the delegate {@code Timeout} we forward method calls to. */
    public final Timeout getDelegate() {
        return delegate;
    }

    /** Set the delegate that this {@code Timeout} should forward method calls to. */
    public final ForwardingTimeout setDelegate(Timeout delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        // The swap affects later calls only, and settings on the old delegate are not copied over.
        this.delegate = delegate;
        return this;
    }

    @Override
    public Timeout timeout(long timeout, TimeUnit unit) {
        // Returns the delegate rather than this wrapper, so chained calls bypass the forwarding.
        return delegate.timeout(timeout, unit);
    }

    @Override
    public long timeoutNanos() {
        return delegate.timeoutNanos();
    }

    @Override
    public boolean hasDeadline() {
        return delegate.hasDeadline();
    }

    @Override
    public long deadlineNanos() {
        return delegate.deadlineNanos();
    }

    @Override
    public Timeout deadline(long deadlineNanos) {
        return delegate.deadline(deadlineNanos);
    }

    @Override
    public Timeout clearTimeout() {
        return delegate.clearTimeout();
    }

    @Override
    public Timeout clearDeadline() {
        return delegate.clearDeadline();
    }

    @Override
    public void throwIfReached() throws IOException {
        delegate.throwIfReached();
    }
}
