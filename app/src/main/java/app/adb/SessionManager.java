/*
 * Keeps one ADB client per connection key in a process-wide registry and builds, on first use, a
 * workbench per client: an agent connection, an agent client, a fallback client and a source
 * combining them. Pairing, agent start and workbench teardown are queued on one single-thread
 * executor, so they run one after another. Callers get a cached SnapshotLoader per device key from
 * getDeviceClient. Disconnecting removes the client first, then closes its workbench, which
 * cancels those loaders, before the client is notified.
 */
package app.adb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import app.workbench.AgentApi;
import app.workbench.AgentClient;
import app.workbench.AgentConnection;
import app.workbench.DeviceSnapshotStore;
import app.workbench.FallbackSource;
import app.workbench.SessionTransport;
import app.workbench.SnapshotLoader;
import app.workbench.WorkbenchClient;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;





public final class SessionManager {
    /**
     * Runs pairing, agent start, workbench teardown and anything passed to execute, one task at a
     * time in submission order.
     */
    public static final ExecutorService serialExecutor;
    /**
     * Single-thread executor handed, together with the three-thread workerPool, to every
     * SnapshotLoader made in getDeviceClient.
     */
    public static final ExecutorService transferExecutor;
    /**
     * Clients by key: "usb:" plus the trimmed device name, "wireless:" plus the trimmed host, a
     * colon and the port, or "pair:" built the same way for a short-lived pairing client. Equal
     * keys share one client.
     */
    public static final ConcurrentHashMap<String, AdbClient> sessions;
    /**
     * Workbench per client, built lazily by getWorkbench and removed by disconnectKey before that
     * workbench is closed.
     */
    public static final ConcurrentHashMap<AdbClient, WorkbenchHost> workbenches;
    public static final ExecutorService workerPool;
    public static final SessionManager INSTANCE = new SessionManager();

    static {
        ExecutorService serialService = Executors.newSingleThreadExecutor();
        Intrinsics.checkNotNullExpressionValue(serialService, "newSingleThreadExecutor(...)");
        serialExecutor = serialService;
        ExecutorService workerService = Executors.newFixedThreadPool(3);
        Intrinsics.checkNotNullExpressionValue(workerService, "newFixedThreadPool(...)");
        workerPool = workerService;
        ExecutorService transferService = Executors.newSingleThreadExecutor();
        Intrinsics.checkNotNullExpressionValue(transferService, "newSingleThreadExecutor(...)");
        transferExecutor = transferService;
        sessions = new ConcurrentHashMap<>();
        workbenches = new ConcurrentHashMap<>();
    }

    /**
     * Lists only "wireless:" keys that parse to an endpoint and whose client is CONNECTED to that
     * same host and port. USB and pairing entries drop out because parseWirelessKey returns null
     * for them. The result is a new list sorted with DeviceComparator.
     */
    public final List<AdbEndpoint> listConnectedDevices() {
        Iterable entries = sessions.entrySet();
        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        Collection arrayList = new ArrayList();
        for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
            Intrinsics.checkNotNull(entry);
            Object key = entry.getKey();
            Intrinsics.checkNotNullExpressionValue(key, "component1(...)");
            String str = (String) key;
            Object value = entry.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "component2(...)");
            AdbClient session = (AdbClient) value;
            AdbEndpoint endpoint = WirelessKeyParser.parseWirelessKey(str);
            AdbEndpoint connected = null;
            if (endpoint != null) {
                if (session.getConnectionState() != AdbClient.ConnectionState.CONNECTED || !session.isConnectedTo(endpoint.getHost(), endpoint.getPort())) {
                    endpoint = null;
                }
                connected = endpoint;
            }
            if (connected != null) arrayList.add(connected);
        }
        return CollectionsKt.sortedWith(arrayList, new DeviceComparator());
    }

    public final void disconnectUsb(String deviceName, ResultCallback resultCallback) {
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        // Builds the same key as getUsbSession, so the client removed is the one that
        // getUsbSession handed out.
        disconnectKey("usb:" + StringsKt.trim(deviceName).toString(), resultCallback);
    }

    public final void disconnectWireless(String host, int port, ResultCallback resultCallback) {
        Intrinsics.checkNotNullParameter(host, "host");
        disconnectKey("wireless:" + StringsKt.trim(host).toString() + ":" + port, resultCallback);
    }

    public final void execute(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        serialExecutor.execute(runnable);
    }

    /**
     * A connection type of exactly "USB", or a host that is a /dev/bus/usb/ path, selects the USB
     * client keyed by that name, and the port is then unused. Any other input returns the wireless
     * client for that host and port, creating it if absent.
     */
    public final AdbClient sessionFor(String endpoint, int portNumber, String str) {
        Intrinsics.checkNotNullParameter(endpoint, "host");
        Intrinsics.checkNotNullParameter(str, "connectionType");
        if (Intrinsics.areEqual(str, "USB") || StringsKt.startsWith(endpoint, "/dev/bus/usb/", false)) {
            return getUsbSession(endpoint);
        }
        return getWirelessSession(endpoint, portNumber);
    }

    /**
     * Looks up without creating, so an unknown host and port gives false instead of adding an
     * empty client to the registry.
     */
    public final boolean isWirelessConnected(String host, int port) {
        Intrinsics.checkNotNullParameter(host, "host");
        AdbClient session = sessions.get("wireless:" + StringsKt.trim(host).toString() + ":" + port);
        if (session == null) {
            return false;
        }
        return session.getConnectionState() == AdbClient.ConnectionState.CONNECTED && session.isConnectedTo(host, port);
    }

    public final void pairWireless(String host, int port, String code, ResultCallback resultCallback) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(code, "pairingCode");
        // Returns at once. The result or error reaches the callback, if one was given, on the
        // serial executor thread after earlier queued tasks finish.
        serialExecutor.execute(() -> pairSession(host, port, code, resultCallback));
    }

    public final void startSessionAsync(Context context, AdbClient session) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(session, "session");
        // Only the application context is captured by the queued task, so a shorter-lived context
        // such as an activity is not kept alive while the task waits.
        Context applicationContext = context.getApplicationContext();
        serialExecutor.execute(() -> startAgent(applicationContext, session));
    }

    /**
     * Double-checked lookup: the lock-free get serves existing keys, and the second get inside the
     * lock on the map stops two threads from both creating a client for a new key.
     */
    public final AdbClient getOrCreateSession(String key) {
        ConcurrentHashMap<String, AdbClient> sessions2 = sessions;
        AdbClient session = sessions2.get(key);
        if (session != null) {
            return session;
        }
        synchronized (sessions2) {
            AdbClient adbClient = sessions2.get(key);
            if (adbClient == null) {
                AdbClient transport = new AdbClient();
                sessions2.put(key, transport);
                return transport;
            }
            return adbClient;
        }
    }

    public final AdbClient getUsbSession(String deviceName) {
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        return getOrCreateSession("usb:" + StringsKt.trim(deviceName).toString());
    }

    public final AdbClient getWirelessSession(String host, int port) {
        Intrinsics.checkNotNullParameter(host, "host");
        return getOrCreateSession("wireless:" + StringsKt.trim(host).toString() + ":" + port);
    }

    public final SnapshotLoader getDeviceClient(Context context, AdbClient session, String deviceKey) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(deviceKey, "deviceKey");
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNull(applicationContext);
        WorkbenchHost workbench = getWorkbench(applicationContext, session);
        // start is called on every call, cached workbench included; unlike startAgent, an
        // exception from it reaches this caller.
        workbench.getManager().start();
        ConcurrentHashMap<String, SnapshotLoader> devices = workbench.getDevices();
        SnapshotLoader existing = devices.get(deviceKey);
        if (existing == null) {
            // Snapshots are stored under workbench-snapshots in the app cache directory. The
            // loader also gets a function that posts runnables to the main looper, a decoder from
            // bytes to a drawable, and a package-set function that forwards to this workbench's
            // agent connection.
            existing = new SnapshotLoader(workbench.getSource(), new DeviceSnapshotStore(new File(applicationContext.getCacheDir(), "workbench-snapshots"), 0, 2, null), deviceKey, workerPool, transferExecutor, runnable -> postToMain(runnable), given0 -> decodeDrawable(applicationContext, (byte[]) given0), new InvalidateAppsFunction(workbench.getManager()), null, 256, null);
            // Another thread may have stored a loader for the same key since the get; putIfAbsent
            // keeps that one, and the loader built here is discarded unused.
            SnapshotLoader existing2 = devices.putIfAbsent(deviceKey, existing);
            if (existing2 != null) existing = existing2;
        }
        Intrinsics.checkNotNullExpressionValue(existing, "getOrPut(...)");
        return existing;
    }

    /**
     * Uses the same double-checked pattern as getOrCreateSession. The build inside the lock reads
     * an asset and creates the agent objects, so meanwhile other threads asking for any client's
     * workbench wait.
     */
    public final WorkbenchHost getWorkbench(Context context, AdbClient client) {
        try {
            ConcurrentHashMap<AdbClient, WorkbenchHost> cache = workbenches;
            WorkbenchHost host = cache.get(client);
            if (host != null) {
                return host;
            }
            synchronized (cache) {
                host = cache.get(client);
                if (host == null) {
                    SessionTransport transport = new SessionTransport(client);
                    // The asset is read whole into memory and closed whether or not reading fails.
                    // The same byte array then feeds both the agent connection and the fallback
                    // client.
                    InputStream agentInput = context.getAssets().open("workbench-agent.dat");
                    byte[] agentBytes;
                    try {
                        Intrinsics.checkNotNull(agentInput);
                        agentBytes = ByteStreamsKt.readBytes(agentInput);
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(agentInput, error);
                        throw error;
                    }
                    CloseableKt.closeFinally(agentInput, null);
                    AgentConnection manager = AgentConnection.shellIo.createSession(agentBytes, transport);
                    // The agent client receives an accessor that reads the connection's socket
                    // name on each get, not a fixed string.
                    AgentClient client2 = AgentClient.Companion.create(transport, new SocketNameAccessor(manager));
                    WorkbenchClient fallback2 = WorkbenchClient.Companion.create(agentBytes, transport);
                    FallbackSource source2 = new FallbackSource(manager, client2, fallback2);
                    WorkbenchHost workbenchHost = new WorkbenchHost(manager, client2, fallback2, source2);
                    cache.put(client, workbenchHost);
                    return workbenchHost;
                }
            }
            return host;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Removes the client before anything is closed, so later lookups for the key create a fresh
     * client. A client without a workbench is notified straight away on this thread. A client with
     * one is notified on the serial executor after its workbench closes.
     */
    public final void disconnectKey(String str, ResultCallback resultCallback) {
        AdbClient session = sessions.remove(str);
        if (session == null) {
            // An unknown key counts as already disconnected and reports true.
            if (resultCallback != null) resultCallback.onResult(Boolean.TRUE);
            return;
        }
        final WorkbenchHost host = workbenches.remove(session);
        if (host == null) {
            session.connectNotify(resultCallback);
        } else {
            serialExecutor.execute(() -> disconnectSession(host, session, resultCallback));
        }
    }

    public static final void disconnectSession(WorkbenchHost workbenchHost, AdbClient adbClient, ResultCallback resultCallback) {
        workbenchHost.close();
        adbClient.connectNotify(resultCallback);
    }

    /**
     * Pairing uses its own "pair:" client, separate from the wireless client for that host and
     * port. Because this runs on the serial executor, two pairings for one key never overlap. A
     * thrown error goes to onError instead of onResult.
     */
    public static final void pairSession(String str, int i, String str2, ResultCallback resultCallback) {
        try {
            boolean paired = INSTANCE.getOrCreateSession("pair:" + StringsKt.trim(str).toString() + ":" + i).pair(str, i, str2);
            if (resultCallback != null) resultCallback.onResult(paired);
        } catch (Throwable th) {
            if (resultCallback != null) resultCallback.onError(th);
        } finally {
            // The temporary pairing session is always dropped
            AdbClient removed = sessions.remove("pair:" + StringsKt.trim(str).toString() + ":" + i);
            if (removed != null) removed.shutdown();
        }
    }

    /**
     * Errors are dropped because the caller of startSessionAsync gets no result. getDeviceClient
     * calls start again and lets its failure through.
     */
    public static final void startAgent(Context context, AdbClient adbClient) {
        try {
            Intrinsics.checkNotNull(context);
            INSTANCE.getWorkbench(context, adbClient).getManager().start();
        } catch (Throwable th) {
            // A failed start is ignored here
        }
    }

    public static final void postToMain(Runnable runnable) {
        // A new Handler is made per call, and the runnable runs later on the main thread, never
        // inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final Drawable decodeDrawable(Context context, byte[] bArr) {
        Intrinsics.checkNotNullParameter(bArr, "bytes");
        // BitmapFactory gives null for bytes it cannot decode, and the caller then gets null
        // instead of a drawable.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the objects built for one client plus a SnapshotLoader per device key. The manager is
     * the connection that gets started and that receives package sets.
     */
    public static final class WorkbenchHost {
        public final AgentConnection manager;
        public final AgentClient client;
        public final WorkbenchClient fallback;
        public final AgentApi source;
        public final ConcurrentHashMap<String, SnapshotLoader> devices;

        public WorkbenchHost(AgentConnection manager, AgentClient agentClient, WorkbenchClient workbenchClient, AgentApi source) {
            Intrinsics.checkNotNullParameter(manager, "manager");
            Intrinsics.checkNotNullParameter(agentClient, "client");
            Intrinsics.checkNotNullParameter(workbenchClient, "fallback");
            Intrinsics.checkNotNullParameter(source, "source");
            this.manager = manager;
            this.client = agentClient;
            this.fallback = workbenchClient;
            this.source = source;
            this.devices = new ConcurrentHashMap<>();
        }

        public final AgentConnection getManager() {
            return this.manager;
        }

        public final ConcurrentHashMap<String, SnapshotLoader> getDevices() {
            return this.devices;
        }

        public final AgentApi getSource() {
            return this.source;
        }

        /**
         * Loaders are cancelled and the map is cleared before the client, fallback and agent
         * connection are closed, so the map holds no loader for closed connections.
         */
        public final void close() {
            Iterable values = this.devices.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            Iterator it = values.iterator();
            while (it.hasNext()) ((SnapshotLoader) it.next()).cancelAll();
            this.devices.clear();
            this.client.close();
            this.fallback.close();
            this.manager.close();
        }
    }

}
