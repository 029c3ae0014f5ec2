/*
 * Deploys an agent binary through a transport, launches it over a shell, waits for its readiness
 * line, then keeps it alive with periodic heartbeats until a failure or close. State moves from
 * STOPPED or DEGRADED to STARTING, then to READY or, on any failure, to DEGRADED; CLOSED is final.
 * All state, futures and sockets are guarded by lock. A generation counter, raised by start and
 * close, is captured by every background task and rechecked through isCurrent, so work from an
 * older attempt does nothing. Blocking I/O runs on executor and timers run on scheduler, while
 * ShellIo supplies the stream helpers and a factory.
 */
package app.workbench;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.SequencesKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;







public final class AgentConnection implements Closeable {
    /**
     * Shared stateless helper; every socket close and bounded stream read in this class goes
     * through it.
     */
    public static final ShellIo shellIo = new ShellIo(null);
    /**
     * Agent code to deploy; a null or empty array makes every start attempt end in DEGRADED.
     */
    public final byte[] agentBytes;
    public final AgentTransport transport;
    public final Executor executor;
    public final ScheduledExecutorService scheduler;
    public final Function0 socketNameFactory;
    public final long startTimeoutMillis;
    public final long heartbeatIntervalMillis;
    public final long heartbeatTimeoutMillis;
    public final boolean shutdownOnClose;
    /**
     * Guards state, socketName, generation, listeners, listenerCounter and every Future and socket
     * field; listener callbacks and the opening of connections happen outside it.
     */
    public final Object lock;
    /**
     * Supplies the id of every frame sent, starting at 1; heartbeat replies are matched against
     * the id used.
     */
    public final AtomicInteger requestIds;
    /**
     * One-shot listeners keyed by listenerCounter, in insertion order; the map is cleared whenever
     * notifyListeners delivers.
     */
    public final LinkedHashMap<Integer, Function1> listeners;
    /**
     * Volatile so getState can read it without the lock; every write after construction happens
     * under lock.
     */
    public volatile AgentState state;
    /**
     * Set only when READY is reached and cleared on degrade or close, so a non-null value means
     * the agent sent its readiness line.
     */
    public volatile String socketName;
    /**
     * Attempt token raised by start and close; scheduled and queued tasks compare their captured
     * copy with it.
     */
    public int generation;
    public int listenerCounter;
    /**
     * Pending start timeout, next heartbeat run and heartbeat reply timeout; each is cancelled and
     * nulled on degrade or close.
     */
    public Future startTimeout;
    public Future heartbeatTask;
    public Future heartbeatTimeout;
    /**
     * Stream of the launched agent process, held open while READY; heartbeatSocket is the
     * connection of the heartbeat in flight.
     */
    public ShellStream agentSocket;
    public ShellStream heartbeatSocket;

    /**
     * Starts STOPPED with no socket name and frame ids counting from 1; nothing runs until start
     * is called.
     */
    public AgentConnection(byte[] agentBytes, AgentTransport transport, Executor executor, ScheduledExecutorService scheduler, Function0 socketNameFactory, long startTimeoutMillis, long heartbeatIntervalMillis, long heartbeatTimeoutMillis, boolean shutdownOnClose) {
        Intrinsics.checkNotNullParameter(transport, "transport");
        Intrinsics.checkNotNullParameter(executor, "worker");
        Intrinsics.checkNotNullParameter(scheduler, "scheduler");
        Intrinsics.checkNotNullParameter(socketNameFactory, "socketNameFactory");
        this.agentBytes = agentBytes;
        this.transport = transport;
        this.executor = executor;
        this.scheduler = scheduler;
        this.socketNameFactory = socketNameFactory;
        this.startTimeoutMillis = startTimeoutMillis;
        this.heartbeatIntervalMillis = heartbeatIntervalMillis;
        this.heartbeatTimeoutMillis = heartbeatTimeoutMillis;
        this.shutdownOnClose = shutdownOnClose;
        this.lock = new Object();
        this.requestIds = new AtomicInteger(1);
        this.listeners = new LinkedHashMap<>();
        this.state = AgentState.STOPPED;
    }

    // Arguments whose bit is set in the mask are replaced by their default values.
    public AgentConnection(byte[] agentBytes, AgentTransport agentTransport, Executor executor, ScheduledExecutorService scheduledExecutorService, Function0 socketNameFactory, long startTimeoutMillis, long heartbeatIntervalMillis, long heartbeatTimeoutMillis, boolean shutdownOnClose, int i, DefaultConstructorMarker marker) {
        // Bits 4 through 256 select executor, scheduler, name factory, the three timeouts and
        // shutdownOnClose. Example: createSession passes 240 = 16+32+64+128, so it gets
        // newSocketName, a 4000 ms start timeout, a 10000 ms heartbeat interval and a 3000 ms
        // heartbeat timeout, while keeping its own executors and shutdownOnClose true.
        this(agentBytes, agentTransport, (i & 4) != 0 ? Executors.newSingleThreadExecutor() : executor, (i & 8) != 0 ? Executors.newScheduledThreadPool(2) : scheduledExecutorService, (i & 16) != 0 ? (() -> newSocketName()) : socketNameFactory, (i & 32) != 0 ? 4000L : startTimeoutMillis, (i & 64) != 0 ? 10000L : heartbeatIntervalMillis, (i & 128) != 0 ? 3000L : heartbeatTimeoutMillis, (i & 256) != 0 ? false : shutdownOnClose);
    }

    public final AgentState getState() {
        return this.state;
    }

    public final String getSocketName() {
        return this.socketName;
    }

    /**
     * Begins an attempt only from STOPPED or DEGRADED; calls made while STARTING, READY or CLOSED
     * return without effect.
     */
    public final void start() {
        final Ref.IntRef generationRef = new Ref.IntRef();
        final Ref.ObjectRef socketNameRef = new Ref.ObjectRef();
        synchronized (this.lock) {
            if (this.state != AgentState.STOPPED && this.state != AgentState.DEGRADED) {
                return;
            }
            this.state = AgentState.STARTING;
            // The new generation and socket name are taken inside the lock, so the worker task is
            // tied to exactly this attempt.
            int i = this.generation + 1;
            this.generation = i;
            generationRef.element = i;
            socketNameRef.element = this.socketNameFactory.invoke();
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
        try {
            this.executor.execute(() -> runStart(this, generationRef, socketNameRef));
        } catch (Throwable error) {
            markDegraded(generationRef.element);
        }
    }

    /**
     * Lock-taking form of isCurrent for callers outside a synchronized block.
     */
    public final boolean isCurrentLocked(int i, AgentState agentState) {
        boolean isCurrent;
        synchronized (this.lock) {
            isCurrent = isCurrent(i, agentState);
        }
        return isCurrent;
    }

    /**
     * Callers must hold lock. This is true only when no start or close has happened since
     * generation i and the state still matches.
     */
    public final boolean isCurrent(int i, AgentState agentState) {
        return this.generation == i && this.state == agentState;
    }

    /**
     * Sends only while READY with a known socket name; in any other case the call is dropped, not
     * queued.
     */
    public final void sendPackages(Set<String> packages) {
        String name;
        Intrinsics.checkNotNullParameter(packages, "packages");
        synchronized (this.lock) {
            if (this.state != AgentState.READY) {
                return;
            }
            name = this.socketName;
        }
        if (name == null) {
            return;
        }
        // Trims each name, drops empty ones and sorts; for example {" b ", "a", "  "} becomes [a,
        // b]. Distinct names that trim to the same text both stay.
        final List packageList = SequencesKt.toList(SequencesKt.sorted(SequencesKt.filter(SequencesKt.map(CollectionsKt.asSequence(packages), TrimFunction.INSTANCE), IsNotEmptyFunction.INSTANCE)));
        // Sending runs on executor, and pushPackageList swallows any failure, so a lost send does
        // not degrade the connection.
        this.executor.execute(() -> pushPackageList(this, name, packageList));
    }

    /**
     * Ends attempt i unless a newer attempt or close has taken over. A second call for the same
     * generation repeats the cleanup on fields that are already null.
     */
    public final void markDegraded(int i) {
        AgentState degradedState;
        ShellStream previousAgentSocket;
        synchronized (this.lock) {
            if (this.generation != i || this.state == AgentState.CLOSED) {
                return;
            }
            degradedState = this.state = AgentState.DEGRADED;
            this.socketName = null;
            Future future = this.startTimeout;
            if (future != null) {
                // cancel(false) lets a running task finish; those tasks recheck their generation
                // and stop.
                future.cancel(false);
            }
            this.startTimeout = null;
            Future future2 = this.heartbeatTask;
            if (future2 != null) {
                future2.cancel(false);
            }
            this.heartbeatTask = null;
            Future future3 = this.heartbeatTimeout;
            if (future3 != null) {
                future3.cancel(false);
            }
            this.heartbeatTimeout = null;
            ShellStream shellStream = this.heartbeatSocket;
            if (shellStream != null) {
                ShellIo.accessCloseSocket(shellIo, shellStream);
            }
            this.heartbeatSocket = null;
            // The agent socket is closed after leaving the lock, while the heartbeat socket is
            // closed inside it.
            previousAgentSocket = this.agentSocket;
            this.agentSocket = null;
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
        if (previousAgentSocket != null) {
            ShellIo.accessCloseSocket(shellIo, previousAgentSocket);
        }
        // Listeners are told only if the state is still DEGRADED when notifyListeners takes the
        // lock.
        notifyListeners(degradedState);
    }

    /**
     * A second call sees CLOSED and returns. Raising generation makes every pending task stale,
     * and futures here are cancelled with interruption, unlike in markDegraded.
     */
    @Override
    public void close() {
        AgentState closedState;
        String name;
        ExecutorService executorService;
        ShellStream previousAgentSocket;
        synchronized (this.lock) {
            closedState = AgentState.CLOSED;
            if (this.state == closedState) {
                return;
            }
            this.generation++;
            name = this.socketName;
            executorService = null;
            this.socketName = null;
            this.state = closedState;
            Future future = this.startTimeout;
            if (future != null) {
                future.cancel(true);
            }
            this.startTimeout = null;
            Future future2 = this.heartbeatTask;
            if (future2 != null) {
                future2.cancel(true);
            }
            this.heartbeatTask = null;
            Future future3 = this.heartbeatTimeout;
            if (future3 != null) {
                future3.cancel(true);
            }
            this.heartbeatTimeout = null;
            ShellStream shellStream = this.heartbeatSocket;
            if (shellStream != null) {
                ShellIo.accessCloseSocket(shellIo, shellStream);
            }
            this.heartbeatSocket = null;
            previousAgentSocket = this.agentSocket;
            this.agentSocket = null;
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
        notifyListeners(closedState);
        // If the agent had reached READY, one frame of type 10 with an empty payload goes over a
        // new connection to its socket; any failure is ignored so close always continues.
        if (name != null) {
            try {
                kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
                ShellStream openShell = this.transport.openShell("localabstract:" + name);
                try {
                    FastbootResponse.writeFrame(openShell.getOutput(), new FastbootResponse.ProtocolFrame(this.requestIds.getAndIncrement(), (byte) 10, (byte) 0, new byte[0]));
                } catch (Throwable writeError) {
                    CloseableKt.closeFinally(openShell, writeError);
                    throw writeError;
                }
                CloseableKt.closeFinally(openShell, null);
            } catch (Throwable error) {
                kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
                kotlin.ResultKt.createFailure(error);
            }
        }
        if (previousAgentSocket != null) {
            ShellIo.accessCloseSocket(shellIo, previousAgentSocket);
        }
        // Only with shutdownOnClose: executor is shut down if it is an ExecutorService, letting
        // queued tasks run and find their generation stale, while scheduler is stopped at once.
        if (this.shutdownOnClose) {
            Executor executor = this.executor;
            if (executor instanceof ExecutorService) {
                executorService = (ExecutorService) executor;
            }
            if (executorService != null) {
                executorService.shutdown();
            }
            this.scheduler.shutdownNow();
        }
    }

    /**
     * While STARTING, the listener is stored and later called once with the state that ends the
     * attempt. In any other state it is called right away on the calling thread with the current
     * state. The returned Closeable unregisters a stored listener.
     */
    public final Closeable addListener(Function1 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        final Ref.ObjectRef keyRef = new Ref.ObjectRef();
        AgentState immediateState;
        synchronized (this.lock) {
            AgentState current = this.state;
            immediateState = null;
            if (current == AgentState.STARTING) {
                int i = this.listenerCounter + 1;
                this.listenerCounter = i;
                keyRef.element = Integer.valueOf(i);
                this.listeners.put((Integer) keyRef.element, listener);
            } else {
                keyRef.element = null;
                immediateState = this.state;
            }
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
        // The immediate call happens outside lock, so the listener may call back into this class.
        if (immediateState != null) {
            listener.invoke(immediateState);
        }
        return () -> removeListener(keyRef, this);
    }

    /**
     * Cancellations and AgentException are ignored. Any other error while READY degrades the
     * current generation and starts a fresh attempt with a new socket name.
     */
    public final void handleError(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (error instanceof CancellationException) {
            return;
        }
        if (error instanceof AgentException) {
            return;
        }
        int i;
        synchronized (this.lock) {
            if (this.state != AgentState.READY) {
                return;
            }
            i = this.generation;
        }
        markDegraded(i);
        start();
    }

    /**
     * Runs on executor. Each blocking step, deploying and opening the shell, is followed by a
     * generation check, so a close or a newer start during it discards this attempt.
     */
    public final void startAgent(final int i, final String name) {
        AgentState agentState = AgentState.STARTING;
        if (isCurrentLocked(i, agentState)) {
            byte[] bytes = this.agentBytes;
            if (bytes == null || bytes.length == 0) {
                markDegraded(i);
                return;
            }
            try {
                String deployAgent = deployAgent(bytes);
                if (isCurrentLocked(i, agentState)) {
                    // Launches the agent with the deployed file on its class path; the socket name
                    // is passed so its readiness line can be matched.
                    final ShellStream openShell = this.transport.openShell("shell:CLASSPATH=" + deployAgent + " app_process / com.bramerio.adbassist.remoteagent.WorkbenchAgent --socket=" + name + " --cache-dir=/data/local/tmp/adbassist-workbench-cache-1");
                    synchronized (this.lock) {
                        if (!isCurrent(i, agentState)) {
                            ShellIo.accessCloseSocket(shellIo, openShell);
                            return;
                        }
                        // The stream is stored and the timer armed in one lock block, so
                        // onStartTimeout always finds the socket it must close.
                        this.agentSocket = openShell;
                        this.startTimeout = this.scheduler.schedule(() -> runStartTimeout(this, i), this.startTimeoutMillis, TimeUnit.MILLISECONDS);
                        kotlin.Unit unit = kotlin.Unit.INSTANCE;
                    }
                    // Blocks for one line of at most 1023 bytes; the start timeout bounds this
                    // wait by closing the stream.
                    String readLineOutput = ShellIo.accessReadLineOutput(shellIo, openShell.getInput(), 1024);
                    // The line must be READY, a tab, 1, a tab, then the exact socket name; any
                    // other text fails the attempt.
                    if (!Intrinsics.areEqual(readLineOutput, "READY\t1\t" + name)) {
                        throw new IOException("agent protocol mismatch");
                    }
                    AgentState readyState;
                    synchronized (this.lock) {
                        // If the attempt went stale during the read, this returns without touching
                        // state; the newer attempt or close owns the cleanup.
                        if (!isCurrent(i, agentState)) {
                            return;
                        }
                        Future future = this.startTimeout;
                        if (future != null) {
                            future.cancel(false);
                        }
                        this.startTimeout = null;
                        this.socketName = name;
                        readyState = this.state = AgentState.READY;
                        // Called under lock, as scheduleHeartbeat requires.
                        scheduleHeartbeat(i);
                    }
                    notifyListeners(readyState);
                }
            } catch (Throwable error) {
                markDegraded(i);
            }
        }
    }

    /**
     * Fires after startTimeoutMillis. It only closes the agent stream, ending the read blocked in
     * startAgent, so that path degrades the attempt.
     */
    public final void onStartTimeout(int i) {
        synchronized (this.lock) {
            if (isCurrent(i, AgentState.STARTING)) {
                ShellStream shellStream = this.agentSocket;
                if (shellStream != null) {
                    ShellIo.accessCloseSocket(shellIo, shellStream);
                    kotlin.Unit unit = kotlin.Unit.INSTANCE;
                }
            }
        }
    }

    /**
     * Caller must hold lock. Replaces any pending heartbeat run with one after
     * heartbeatIntervalMillis; postHeartbeat moves the I/O onto executor so scheduler threads are
     * not held by blocking reads.
     */
    public final void scheduleHeartbeat(final int i) {
        Future future = this.heartbeatTask;
        if (future != null) {
            future.cancel(false);
        }
        this.heartbeatTask = this.scheduler.schedule(() -> postHeartbeat(this, i), this.heartbeatIntervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * One round trip on a fresh connection: send a type 8 frame with a new id, then expect a type
     * 9 frame whose getVersion equals that id. Success schedules the next heartbeat; failure or
     * silence degrades.
     */
    public final void heartbeat(int i) {
        String name;
        AgentState agentState = AgentState.READY;
        synchronized (this.lock) {
            if (!isCurrent(i, agentState)) {
                return;
            }
            name = this.socketName;
        }
        if (name == null) {
            return;
        }
        final Ref.ObjectRef socketRef = new Ref.ObjectRef();
        try {
            socketRef.element = this.transport.openShell("localabstract:" + name);
            synchronized (this.lock) {
                if (!isCurrent(i, agentState)) {
                    ShellIo.accessCloseSocket(shellIo, (ShellStream) socketRef.element);
                    return;
                }
                this.heartbeatSocket = (ShellStream) socketRef.element;
                // If no reply arrives within heartbeatTimeoutMillis, the timer closes this socket,
                // so readFrame fails and the catch below degrades.
                this.heartbeatTimeout = this.scheduler.schedule(() -> runHeartbeatTimeout(this, i, socketRef), this.heartbeatTimeoutMillis, TimeUnit.MILLISECONDS);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
            }
            int andIncrement = this.requestIds.getAndIncrement();
            FastbootResponse.writeFrame(((ShellStream) socketRef.element).getOutput(), new FastbootResponse.ProtocolFrame(andIncrement, (byte) 8, (byte) 0, new byte[0]));
            FastbootResponse.ProtocolFrame readFrame = FastbootResponse.readFrame(((ShellStream) socketRef.element).getInput());
            // Example: request id 42 needs a reply with getVersion() 42 and type 9; a reply
            // carrying an earlier id fails.
            if (readFrame.getVersion() != andIncrement || readFrame.getType() != 9) {
                throw new IOException("invalid heartbeat response");
            }
            synchronized (this.lock) {
                if (isCurrent(i, agentState)) {
                    Future future = this.heartbeatTimeout;
                    if (future != null) {
                        future.cancel(false);
                    }
                    this.heartbeatTimeout = null;
                    // With heartbeatSocket cleared, a timeout that has already started finds no
                    // match in closeHeartbeatSocket.
                    this.heartbeatSocket = null;
                    scheduleHeartbeat(i);
                }
            }
        } catch (Throwable error) {
            markDegraded(i);
        } finally {
            // Each heartbeat uses its own connection, closed on every path.
            ShellStream socket = (ShellStream) socketRef.element;
            if (socket != null) {
                ShellIo.accessCloseSocket(shellIo, socket);
            }
        }
    }

    /**
     * Closes only while still READY in generation i and only if this socket is still the one in
     * flight, so an old timer cannot close a newer heartbeat connection.
     */
    public final void closeHeartbeatSocket(int i, ShellStream shellStream) {
        synchronized (this.lock) {
            if (isCurrent(i, AgentState.READY)) {
                if (this.heartbeatSocket == shellStream) {
                    ShellIo.accessCloseSocket(shellIo, shellStream);
                }
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
            }
        }
    }

    /**
     * The file name carries the SHA-256 hex of the bytes, so identical agent bytes reuse an
     * existing non-empty file and changed bytes get a new path.
     */
    public final String deployAgent(byte[] bytes) throws IOException, InterruptedException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
        // Limit -1 joins all 32 digest bytes, giving 64 lowercase hex digits.
        String hex = ArraysKt.joinToString(digest, "", "", "", -1, "...", value -> formatHexByte((Byte) value));
        String path = "/data/local/tmp/adbassist-workbench-agent-" + hex + ".dat";
        ShellStream openShell = this.transport.openShell("shell:if [ -s " + path + " ]; then echo 1; else echo 0; fi");
        boolean exists;
        try {
            // Reads at most 16 bytes of reply; only the trimmed output 1 counts as present, so any
            // other text leads to a push.
            exists = Intrinsics.areEqual(StringsKt.trim(ShellIo.accessReadShellOutput(shellIo, openShell.getInput(), 16)).toString(), "1");
        } catch (Throwable error) {
            CloseableKt.closeFinally(openShell, error);
            throw error;
        }
        CloseableKt.closeFinally(openShell, null);
        // A missing or empty file is pushed to the path before the path is returned.
        if (!exists) {
            this.transport.pushFile(bytes, path, 448);
        }
        return path;
    }

    /**
     * Listeners are copied and cleared under lock, then called outside it; a throwing listener
     * does not stop the others. If the state has already moved on, nothing is delivered and the
     * listeners stay for a later state.
     */
    public final void notifyListeners(AgentState agentState) {
        Iterable iterable;
        synchronized (this.lock) {
            if (this.state != agentState || this.listeners.isEmpty()) {
                return;
            }
            Collection values = this.listeners.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            iterable = CollectionsKt.toList(values);
            this.listeners.clear();
        }
        for (Function1 listener : (Iterable<Function1>) iterable) {
            try {
                kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
                listener.invoke(agentState);
            } catch (Throwable error) {
                kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
                kotlin.ResultKt.createFailure(error);
            }
        }
    }

    /**
     * Helpers for closing streams and bounded reads; the access statics just forward to the
     * instance methods.
     */
    public static final class ShellIo {
        public ShellIo() {
        }

        public ShellIo(DefaultConstructorMarker marker) {
            this();
        }

        public static final void accessCloseSocket(ShellIo shellIo, ShellStream shellStream) {
            shellIo.closeSocket(shellStream);
        }

        public static final String accessReadShellOutput(ShellIo shellIo, InputStream inputStream, int i) throws IOException {
            return shellIo.readShellOutput(inputStream, i);
        }

        public static final String accessReadLineOutput(ShellIo shellIo, InputStream inputStream, int i) throws IOException {
            return shellIo.readLineOutput(inputStream, i);
        }

        /**
         * Closes and discards any exception, so cleanup paths never throw from here.
         */
        public final void closeSocket(ShellStream shellStream) {
            try {
                kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
                shellStream.close();
            } catch (Throwable error) {
                kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
                kotlin.ResultKt.createFailure(error);
            }
        }

        /**
         * Builds a connection that owns a new single-thread executor and a two-thread scheduler,
         * with shutdownOnClose true so close stops both.
         */
        public final AgentConnection createSession(byte[] agentBytes, AgentTransport agentTransport) {
            Intrinsics.checkNotNullParameter(agentTransport, "transport");
            ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
            Intrinsics.checkNotNullExpressionValue(newSingleThreadExecutor, "newSingleThreadExecutor(...)");
            ScheduledExecutorService newScheduledThreadPool = Executors.newScheduledThreadPool(2);
            Intrinsics.checkNotNullExpressionValue(newScheduledThreadPool, "newScheduledThreadPool(...)");
            return new AgentConnection(agentBytes, agentTransport, newSingleThreadExecutor, newScheduledThreadPool, null, 0L, 0L, 0L, true, 240, null);
        }

        /**
         * Reads to end of stream in 256-byte chunks and decodes as UTF-8, failing once the total
         * would pass i bytes. Example with i = 16: 10 bytes then 8 more makes 18 and throws.
         */
        public final String readShellOutput(InputStream inputStream, int i) throws IOException {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            while (true) {
                int read;
                try {
                    read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                } catch (IOException e) {
                    // A closed stream ends the output like end of stream.
                    if (!Intrinsics.areEqual(e.getMessage(), "Stream closed.") && !Intrinsics.areEqual(e.getMessage(), "Stream closed")) {
                        throw e;
                    }
                    break;
                }
                if (byteArrayOutputStream.size() + read > i) {
                    throw new IOException("shell response too large");
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            String output = byteArrayOutputStream.toString(Charsets.UTF_8.name());
            Intrinsics.checkNotNullExpressionValue(output, "toString(...)");
            return output;
        }

        /**
         * Reads one line byte by byte, stopping at LF or end of stream and dropping every CR.
         * Reaching i stored bytes throws even if an LF follows, so with i = 1024 the longest
         * accepted line is 1023 bytes.
         */
        public final String readLineOutput(InputStream inputStream, int i) throws IOException {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (byteArrayOutputStream.size() < i) {
                int read = inputStream.read();
                if (read == -1 || read == 10) {
                    break;
                }
                if (read != 13) {
                    byteArrayOutputStream.write(read);
                }
            }
            if (byteArrayOutputStream.size() >= i) {
                throw new IOException("readiness line too long");
            }
            String line = byteArrayOutputStream.toString(Charsets.UTF_8.name());
            Intrinsics.checkNotNullExpressionValue(line, "toString(...)");
            return line;
        }
    }

    /**
     * Fixed prefix plus System.nanoTime in base 36; by default each start draws a new name.
     */
    public static final String newSocketName() {
        String suffix = Long.toString(System.nanoTime(), CharsKt.checkRadix(36));
        Intrinsics.checkNotNullExpressionValue(suffix, "toString(...)");
        return "adbassist_workbench_" + suffix;
    }

    /**
     * Two lowercase hex digits per byte, negative bytes included: 10 gives 0a and -1 gives ff.
     */
    public static final CharSequence formatHexByte(byte value) {
        String hex = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
        Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
        return hex;
    }

    public static final void runStart(AgentConnection agentConnection, Ref.IntRef generationRef, Ref.ObjectRef socketNameRef) {
        agentConnection.startAgent(generationRef.element, (String) socketNameRef.element);
    }

    public static final void runStartTimeout(AgentConnection agentConnection, int i) {
        agentConnection.onStartTimeout(i);
    }

    public static final void runHeartbeat(AgentConnection agentConnection, int i) {
        agentConnection.heartbeat(i);
    }

    public static final void runHeartbeatTimeout(AgentConnection agentConnection, int i, Ref.ObjectRef socketRef) {
        agentConnection.closeHeartbeatSocket(i, (ShellStream) socketRef.element);
    }

    /**
     * Sends one type 7 frame holding the encoded list over a fresh connection, which is then
     * closed; every error is dropped.
     */
    public static final void pushPackageList(AgentConnection agentConnection, String name, List packageList) {
        try {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            ShellStream openShell = agentConnection.transport.openShell("localabstract:" + name);
            try {
                FastbootResponse.writeFrame(openShell.getOutput(), new FastbootResponse.ProtocolFrame(agentConnection.requestIds.getAndIncrement(), (byte) 7, (byte) 0, FastbootResponse.encodeStringList(packageList)));
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
            } catch (Throwable writeError) {
                CloseableKt.closeFinally(openShell, writeError);
                throw writeError;
            }
            CloseableKt.closeFinally(openShell, null);
        } catch (Throwable error) {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            kotlin.ResultKt.createFailure(error);
        }
    }

    /**
     * keyRef.element is null when the listener was called at once. Removing a listener that was already
     * delivered does nothing harmful.
     */
    public static final void removeListener(Ref.ObjectRef keyRef, AgentConnection agentConnection) {
        if (keyRef.element != null) {
            synchronized (agentConnection.lock) {
                agentConnection.listeners.remove(keyRef.element);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
            }
        }
    }

    /**
     * Runs on a scheduler thread and only hands the heartbeat to executor.
     */
    public static final void postHeartbeat(AgentConnection agentConnection, final int i) {
        agentConnection.executor.execute(() -> runHeartbeat(agentConnection, i));
    }
}
