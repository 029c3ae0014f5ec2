/*
 * submit turns each request into a Call, adds it to pending, arms a timeout on scheduler and
 * queues Call.run on worker. Call.complete is the single exit: the reply, the timeout task, a
 * handle cancel or close can each reach it, the first one delivers the only CallResult, and later
 * ones do nothing. The callback therefore runs on the worker thread, the scheduler thread or the
 * caller's own thread. decode turns a reply payload into the value that its request type promises.
 */
package app.workbench;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty0;

/**
 * Sends requests to the server-mode agent. Each request opens its own "localabstract:" stream to
 * the socket name read from socketName at that moment, writes one frame and reads one reply. A
 * missing name, a stream error, a timeout or an ERROR frame fails the request.
 */
public final class AgentClient implements AgentApi, Closeable {
    /**
     * Request and reply type bytes. A reply must carry its request's type, except ERROR, which any
     * request can get back.
     */
    private static final byte DEVICE = 3;
    private static final byte USB = 4;
    private static final byte APPS = 5;
    private static final byte PROCESSES = 6;
    private static final byte ERROR = 11;

    /**
     * Helpers.create builds a client with a cached thread pool and a single-thread scheduler.
     */
    public static final Helpers Companion = new Helpers();

    public final AgentTransport transport;
    /**
     * Read again for every request, so a changed name applies to the next request and a null name
     * fails it.
     */
    public final KProperty0 socketName;
    public final ExecutorService worker;
    public final ScheduledExecutorService scheduler;
    /**
     * Ids start at 1 and travel in the frame's version field, where the reply must echo them.
     */
    public final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Calls not yet completed, so close can fail them.
     */
    public final ConcurrentHashMap.KeySetView<Call, Boolean> pending = ConcurrentHashMap.newKeySet();
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public AgentClient(AgentTransport transport, KProperty0 socketName, ExecutorService worker, ScheduledExecutorService scheduler) {
        Intrinsics.checkNotNullParameter(transport, "transport");
        Intrinsics.checkNotNullParameter(socketName, "socketName");
        this.transport = transport;
        this.socketName = socketName;
        this.worker = worker;
        this.scheduler = scheduler;
    }

    @Override
    public final RequestHandle usbDevices(long timeoutMillis, Function1 callback) {
        return submit(USB, new byte[0], timeoutMillis, callback);
    }

    /** A known revision is sent as a one-string list; without one the payload is empty. */
    @Override
    public final RequestHandle apps(String knownRevision, long timeoutMillis, Function1 callback) {
        // For example, revision "r7" is sent as a list holding only "r7", and null sends zero
        // bytes.
        byte[] payload = knownRevision == null ? new byte[0] : FastbootResponse.encodeStringList(Collections.singletonList(knownRevision));
        return submit(APPS, payload, timeoutMillis, callback);
    }

    @Override
    public final RequestHandle systemInfo(long timeoutMillis, Function1 callback) {
        return submit(DEVICE, new byte[0], timeoutMillis, callback);
    }

    @Override
    public final RequestHandle processes(long timeoutMillis, Function1 callback) {
        return submit(PROCESSES, new byte[0], timeoutMillis, callback);
    }

    /** The agent has one device request, so the basic values come with the full ones. */
    @Override
    public final RequestHandle systemInfoBasic(long timeoutMillis, Function1 callback) {
        // Sends the same DEVICE request as systemInfo.
        return submit(DEVICE, new byte[0], timeoutMillis, callback);
    }

    public final RequestHandle submit(byte type, byte[] payload, long timeoutMillis, Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        Call call = new Call(this.nextId.getAndIncrement(), type, payload, callback);
        // Cancelling through the handle only completes the Call; after another outcome has won, it
        // does nothing.
        RequestHandle handle = new RequestHandle(call.id, () -> {
            call.complete(new CallResult.Failure(new CancellationException("agent request cancelled")));
            return kotlin.Unit.INSTANCE;
        });
        // The callback runs before submit returns, on the caller's thread.
        if (this.closed.get()) {
            call.complete(new CallResult.Failure(new CancellationException("agent client closed")));
            return handle;
        }
        // Added before the timeout and the worker start, so a close from then on can fail it.
        this.pending.add(call);
        try {
            // The timeout is armed before run is queued, so a run that never starts still ends
            // with a timeout failure.
            call.timeout = this.scheduler.schedule(() -> call.complete(new CallResult.Failure(new TimeoutException("agent request timed out"))), timeoutMillis, TimeUnit.MILLISECONDS);
            this.worker.execute(() -> call.run());
        } catch (Throwable error) {
            // A shut-down executor's RejectedExecutionException, for example, becomes the
            // request's failure.
            call.complete(new CallResult.Failure(error));
        }
        return handle;
    }

    /** Fails every pending request and stops the executors; later requests fail at once. */
    @Override
    public final void close() {
        // Only the first close does the work; later calls return at once.
        if (!this.closed.compareAndSet(false, true)) {
            return;
        }
        // Iterates over a copy because complete removes each call from pending.
        for (Call call : (List<Call>) CollectionsKt.toList(this.pending)) {
            call.complete(new CallResult.Failure(new CancellationException("agent client closed")));
        }
        // shutdownNow interrupts running workers; a read blocked on a stream has already ended
        // because complete closed that stream.
        this.worker.shutdownNow();
        this.scheduler.shutdownNow();
    }

    /**
     * Maps the reply type to its decoder; an unknown type throws, and run turns that into a
     * Failure.
     */
    public static Object decode(FastbootResponse.ProtocolFrame frame) throws IOException {
        byte[] payload = frame.getPayload();
        switch (frame.getType()) {
            case DEVICE:
                return FastbootResponse.decodePropertyMap(payload);
            case USB:
                return FastbootResponse.decodeMetadataRecords(payload);
            case PROCESSES:
                return FastbootResponse.decodeIndex(payload);
            case APPS:
                // Flag 1: the known revision is still current and the payload holds only it.
                if (frame.getFlags() == 1) {
                    // An empty list makes get(0) throw, which run reports as a Failure.
                    return new WorkbenchAppResponse(FastbootResponse.decodeStringList(payload).get(0), null, payload, true);
                }
                // The raw payload is kept next to the decoded snapshot.
                FastbootResponse.Snapshot snapshot = FastbootResponse.decodeSnapshot(payload);
                return new WorkbenchAppResponse(snapshot.getRevision(), snapshot, payload, false);
            default:
                throw new IOException("unexpected agent response " + frame.getType());
        }
    }

    public static final class Helpers {
        public final AgentClient create(AgentTransport transport, KProperty0<String> socketName) {
            return new AgentClient(transport, socketName, Executors.newCachedThreadPool(), Executors.newSingleThreadScheduledExecutor());
        }
    }

    /**
     * One request. The first of result, timeout, cancel or close wins; completing closes the
     * stream, which also ends a read still blocked on it.
     */
    public final class Call {
        public final int id;
        public final byte type;
        public final byte[] payload;
        public final Function1 callback;
        /**
         * Set once by the first complete; every later complete returns early.
         */
        public final AtomicBoolean finished = new AtomicBoolean(false);
        /**
         * Volatile because one thread sets these fields and complete reads them on another.
         */
        public volatile Future timeout;
        public volatile ShellStream stream;

        public Call(int id, byte type, byte[] payload, Function1 callback) {
            this.id = id;
            this.type = type;
            this.payload = payload;
            this.callback = callback;
        }

        public final void run() {
            try {
                String name = (String) AgentClient.this.socketName.get();
                if (name == null) {
                    throw new IOException("agent is not ready");
                }
                ShellStream opened = AgentClient.this.transport.openShell("localabstract:" + name);
                // The stream is published before finished is checked. If complete ran first, it
                // saw no stream, so the stream is closed here; if complete runs later, it closes
                // the stream itself. Either order closes it.
                this.stream = opened;
                if (this.finished.get()) {
                    opened.close();
                    return;
                }
                // The id goes in the version field and flags are always 0.
                FastbootResponse.writeFrame(opened.getOutput(), new FastbootResponse.ProtocolFrame(this.id, this.type, (byte) 0, this.payload));
                // Blocks until the reply arrives; a stream closed by complete ends the read with
                // an error that no longer counts.
                FastbootResponse.ProtocolFrame reply = FastbootResponse.readFrame(opened.getInput());
                if (reply.getVersion() != this.id) {
                    throw new IOException("agent response id mismatch");
                }
                // The payload is code then message, and either one defaults to "". For example,
                // ["DEVICE_FAILED"] gives the message "DEVICE_FAILED: ".
                if (reply.getType() == ERROR) {
                    List<String> error = FastbootResponse.decodeStringList(reply.getPayload());
                    throw new AgentException(error.isEmpty() ? "" : error.get(0), error.size() > 1 ? error.get(1) : "");
                }
                if (reply.getType() != this.type) {
                    throw new IOException("unexpected agent response " + reply.getType());
                }
                // Decoding errors are caught below and become a Failure.
                complete(new CallResult.Success(decode(reply)));
            } catch (Throwable error) {
                complete(new CallResult.Failure(error));
            }
        }

        public final void complete(CallResult result) {
            // The compare-and-set lets exactly one outcome through.
            if (!this.finished.compareAndSet(false, true)) {
                return;
            }
            AgentClient.this.pending.remove(this);
            Future timeout = this.timeout;
            if (timeout != null) {
                // With false, a timeout task that is already running is not interrupted; its own
                // complete then returns early.
                timeout.cancel(false);
            }
            ShellStream stream = this.stream;
            if (stream != null) {
                stream.close();
            }
            // The callback runs last, after the timeout, the stream and pending are cleaned up.
            this.callback.invoke(result);
        }
    }
}
