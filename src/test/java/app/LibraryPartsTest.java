/*
 * Tests helper classes directly, outside any screen, under Robolectric so that the Android Process
 * and StrictMode calls work. Each test builds its own objects; the future test owns a scheduler
 * that it shuts down, and the socket test owns a loopback server.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.os.StrictMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.concurrent.ChainedScheduledFuture;
import app.concurrent.NamedThreadFactory;
import io.grpc.Context;
import library.version.LibraryVersion;
import ru.zenvalia.car.Tls12SocketFactory;
import trace.context.GrpcContextHandle;

/** The parts that no screen reaches: threads, futures, trace contexts, versions, TLS sockets. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void namedThreadsRunWithTheirPriorityAndPolicy() throws Exception {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().build();
        NamedThreadFactory factory = new NamedThreadFactory("worker", Process.THREAD_PRIORITY_BACKGROUND, policy);
        AtomicReference<StrictMode.ThreadPolicy> seenPolicy = new AtomicReference<>();
        AtomicReference<Integer> seenPriority = new AtomicReference<>();
        // Priority and policy are read inside the thread, since the factory applies them to the
        // thread it makes and not to the test thread.
        Thread first = factory.newThread(() -> {
            seenPriority.set(Process.getThreadPriority(Process.myTid()));
            seenPolicy.set(StrictMode.getThreadPolicy());
        });
        Thread second = factory.newThread(() -> { });

        // Names count up per factory from 0; the second thread is made only to see the count
        // advance and is never started.
        assertEquals("worker Thread #0", first.getName());
        assertEquals("worker Thread #1", second.getName());
        first.start();
        first.join();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, (int) seenPriority.get());
        // Compared by text, as the policy read back inside the thread need not be the same object.
        assertEquals(policy.toString(), seenPolicy.get().toString());
    }

    @Test
    public void chainedFutureCompletesFailsAndCancelsItsDelegate() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            // The constructor's function gets a completer and returns the scheduled task, which
            // becomes the delegate; whatever the task reports through the completer is what get
            // returns.
            ChainedScheduledFuture<String> done = new ChainedScheduledFuture<>(
                    completer -> executor.schedule(() -> completer.set("done"), 10, TimeUnit.MILLISECONDS));
            assertEquals("done", done.get(5, TimeUnit.SECONDS));

            IllegalStateException fault = new IllegalStateException("fault");
            ChainedScheduledFuture<String> failed = new ChainedScheduledFuture<>(
                    completer -> executor.schedule(() -> completer.onFailure(fault), 10, TimeUnit.MILLISECONDS));
            ExecutionException thrown = assertThrows(ExecutionException.class, () -> failed.get(5, TimeUnit.SECONDS));
            // A failure arrives wrapped in ExecutionException, with the exact exception passed to
            // onFailure as its cause.
            assertEquals(fault, thrown.getCause());

            ChainedScheduledFuture<String> later = new ChainedScheduledFuture<>(
                    completer -> executor.schedule(() -> completer.set("late"), 1, TimeUnit.HOURS));
            // The delay follows the hour-long task, so more than 50 minutes remain.
            assertTrue(later.getDelay(TimeUnit.MINUTES) > 50);
            later.cancel(true);
            ScheduledFuture<?> delegate = later.delegate;
            assertTrue(delegate.isCancelled());
        } finally {
            // shutdownNow drops any task still queued, so no scheduler thread outlives the test.
            executor.shutdownNow();
        }
    }

    @Test
    public void grpcContextHandleAttachesAndDetaches() {
        Context.Key<String> key = Context.key("user");
        GrpcContextHandle handle = new GrpcContextHandle(Context.current().withValue(key, "ann"));

        // attach makes the wrapped context current and returns the one it replaced; detach with
        // that handle restores it, so the key reads null again.
        io.opencensus.trace.ContextHandle previous = handle.attach();
        assertEquals("ann", key.get());
        handle.detach(previous);
        assertNull(key.get());
    }

    @Test
    public void libraryVersionsCompareByValueAndRejectNull() {
        LibraryVersion version = LibraryVersion.create("ads", "5.3");
        // Equal by value: the same name and version give equal objects and hash codes, and
        // swapping the two fields breaks equality.
        assertEquals(LibraryVersion.create("ads", "5.3"), version);
        assertEquals(LibraryVersion.create("ads", "5.3").hashCode(), version.hashCode());
        assertNotEquals(LibraryVersion.create("ads", "5.4"), version);
        assertNotEquals(LibraryVersion.create("5.3", "ads"), version);
        // An anonymous implementation with the same values is equal too, so equality does not
        // depend on the concrete class.
        assertTrue(version.equals(new LibraryVersion() {
            @Override
            public String libraryName() {
                return "ads";
            }

            @Override
            public String version() {
                return "5.3";
            }
        }));
        // Null fields are rejected at creation with a message naming the field.
        assertEquals("Null libraryName", assertThrows(NullPointerException.class,
                () -> LibraryVersion.create(null, "5.3")).getMessage());
        assertEquals("Null version", assertThrows(NullPointerException.class,
                () -> LibraryVersion.create("ads", null)).getMessage());
    }

    @Test
    public void tlsSocketsAreLimitedToVersions11And12() throws Exception {
        // Port 0 picks any free port; the local listener lets createSocket connect without a
        // network, and reading the enabled protocols needs no handshake.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Tls12SocketFactory factory = new Tls12SocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            try (Socket socket = factory.createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                // The JVM drops TLSv1.1 where its security settings disable it; TLSv1.3 stays off.
                List<String> enabled = Arrays.asList(((SSLSocket) socket).getEnabledProtocols());
                assertTrue(enabled.contains("TLSv1.2"));
                // Every enabled protocol must be one of these two; TLSv1.2 alone also passes.
                assertTrue(Arrays.asList("TLSv1.1", "TLSv1.2").containsAll(enabled));
            }
        }
    }
}
