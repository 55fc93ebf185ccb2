/*
 * Creates threads through the platform default factory, naming each one "<name> Thread #<n>" from
 * a per-factory counter that starts at 0. Each task is wrapped so the new thread first applies the
 * configured priority and, when one was given, the StrictMode thread policy before running it. The
 * name is set when the thread is created; priority and policy take effect only once it starts.
 */
package app.concurrent;

import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

/**
 * Thread factory with a specific thread name, priority and a {@link StrictMode.ThreadPolicy}
 */
public class NamedThreadFactory implements ThreadFactory {

    public static final ThreadFactory DEFAULT_FACTORY = Executors.defaultThreadFactory();

    public final AtomicLong              threadCount = new AtomicLong();
    public final String                  name;
    public final int                     priority;
    public final StrictMode.ThreadPolicy policy;

    public NamedThreadFactory(String name, int priority, @Nullable StrictMode.ThreadPolicy policy) {
        this.policy = policy;
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread childThread = DEFAULT_FACTORY.newThread(() -> runWithPolicy(r));
        childThread.setName(String.format(Locale.ROOT, "%s Thread #%d", this.name, this.threadCount.getAndIncrement()));
        return childThread;
    }

    private void runWithPolicy(Runnable r) {
        // Process.setThreadPriority acts on the calling thread, which is why this runs inside the
        // new thread rather than in newThread.
        android.os.Process.setThreadPriority(priority);
        if (this.policy != null) {
            StrictMode.setThreadPolicy(this.policy);
        }
        r.run();
    }
}
