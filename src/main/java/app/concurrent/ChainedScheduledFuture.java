package app.concurrent;

import android.annotation.SuppressLint;

import androidx.concurrent.futures.AbstractResolvableFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressLint("RestrictedApi")
public class ChainedScheduledFuture<V> extends AbstractResolvableFuture<V> implements ScheduledFuture<V> {

    public final ScheduledFuture<?> delegate;

    /**
     * start runs at once, and its completer forwards the result or failure to this future.
     */
    public ChainedScheduledFuture(Starter<V> future) {
        delegate = future.start(new Completer<V>() {
            @Override
            public void set(V result) {
                ChainedScheduledFuture.this.set(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                setException(throwable);
            }
        });
        if (isDone()) delegate.cancel(wasInterrupted());
    }

    /**
     * When this future completes or is cancelled, the scheduled delegate is cancelled too, with
     * interruption only if this was cancelled that way; one done before start returned is
     * cancelled by the constructor.
     */
    @Override
    public void afterDone() {
        if (delegate != null) delegate.cancel(wasInterrupted());
    }

    /**
     * The delay and ordering come from the delegate, so this future orders like the task it wraps.
     */
    @Override
    public long getDelay(TimeUnit timeUnit) {
        return delegate.getDelay(timeUnit);
    }

    @Override
    public int compareTo(Delayed delayed) {
        return delegate.compareTo(delayed);
    }

    public interface Starter<V> {

        /**
         * @param completer receives the result or the failure
         * @return the scheduled future that this future delegates to
         */
        ScheduledFuture<?> start(Completer<V> completer);
    }

    public interface Completer<V> {

        void onFailure(Throwable throwable);

        void set(V result);
    }
}
