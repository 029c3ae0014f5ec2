/*
 * Drives SnapshotLoader's cached-apps request through FallbackSource and AgentClient against
 * FakeDevice, which answers shell and socket commands in memory. Each newLoader starts with no
 * memory copy but shares the same cache directory. A snapshot stored by one loader is therefore
 * shown first by the next one, which then revalidates it with the agent by revision. FakeDevice
 * answers with the revision alone when the app's known revision matches, and with a full snapshot
 * otherwise. It records the revisions and commands it received so the test can check both.
 */
package app.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.adb.SocketNameAccessor;

import com.bramerio.adbassist.workbench.agent.WorkbenchAgentWire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * The app-side cache rules of the apps request (SnapshotLoader → FallbackSource → AgentClient),
 * against an agent that answers with frames encoded by the agent's own WorkbenchAgentWire.
 */
public class AgentRequestTest {
    private final FakeDevice device = new FakeDevice();
    /**
     * One temporary directory is shared by every loader in a test, so stored snapshots outlive
     * each loader.
     */
    private final File cacheDir = newDir();
    /**
     * The agent session and both clients run over the same FakeDevice, which records every command
     * any of them opens.
     */
    private final AgentConnection manager = AgentConnection.shellIo.createSession(new byte[] {1}, device);
    private final AgentClient client = AgentClient.Companion.create(device, new SocketNameAccessor(manager));
    private final WorkbenchClient fallback = WorkbenchClient.Companion.create(new byte[] {1}, device);
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Written from the loader's threads while the test thread reads it, hence a
     * CopyOnWriteArrayList.
     */
    private final List<LogSanitizer.RequestRecord> records = new CopyOnWriteArrayList<>();

    @After
    public void close() {
        // The clients are closed before the session they use.
        client.close();
        fallback.close();
        manager.close();
    }

    @Test
    public void storedSnapshotIsRevalidatedByRevision() throws Exception {
        startAgent();
        newLoader().requestCachedApps(this::collect);
        // The first request has no stored copy, so the agent's full snapshot is the only result.
        assertEquals("rev-1", ((CompleteApps) next()).getRevision());

        // A new loader has no memory copy: the stored snapshot is shown, and the agent finds the
        // revision current, so nothing more is delivered.
        newLoader().requestCachedApps(this::collect);
        assertEquals("rev-1", ((CompleteApps) next()).getRevision());
        // Half a second with no result shows that the revision-only answer produced no second
        // delivery.
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));
        LogSanitizer.RequestRecord record = records.get(records.size() - 1);
        assertEquals("hit", record.cacheStatus);
        assertEquals("success", record.status);
        // The first request sent an empty known revision, and the second sent the stored "rev-1".
        assertEquals(Arrays.asList("", "rev-1"), device.knownRevisions);
        assertAgentOnly();

        // The device's apps changed: the stored copy comes first, then the new snapshot.
        device.revision = "rev-2";
        newLoader().requestCachedApps(this::collect);
        // The stored rev-1 comes first, then the agent's rev-2 snapshot, and the store is
        // overwritten with rev-2 under the same key.
        assertEquals("rev-1", ((CompleteApps) next()).getRevision());
        assertEquals("rev-2", ((CompleteApps) next()).getRevision());
        assertEquals("rev-2", new DeviceSnapshotStore(cacheDir, 1).readSnapshot("dev").getRevision());
    }

    // No request failed over to the one-shot path.
    private void assertAgentOnly() {
        for (String command : device.commands) {
            // A command containing --once= would mean a request went to the one-shot path.
            assertTrue(command, !command.contains("--once="));
        }
    }

    private SnapshotLoader newLoader() {
        // Each loader gets its own single-thread executors, and Runnable::run is an executor that
        // runs each task on the calling thread. The Kotlin-typed lambdas return Unit.INSTANCE
        // explicitly.
        return new SnapshotLoader(new FallbackSource(manager, client, fallback), new DeviceSnapshotStore(cacheDir, 1), "dev",
                Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor(), Runnable::run, bytes -> null,
                packages -> kotlin.Unit.INSTANCE, record -> {
                    records.add((LogSanitizer.RequestRecord) record);
                    return kotlin.Unit.INSTANCE;
                });
    }

    private kotlin.Unit collect(Object result) {
        // A Success is unwrapped to its value and a Failure to its error, so next can tell the two
        // apart and fail on an error.
        results.add(result instanceof CallResult.Success ? ((CallResult.Success) result).getValue() : ((CallResult.Failure) result).error);
        return kotlin.Unit.INSTANCE;
    }

    private Object next() throws InterruptedException {
        // Waits up to 10 seconds for each result; a null return means none arrived in time.
        Object value = results.poll(10, TimeUnit.SECONDS);
        if (value instanceof Throwable) {
            throw new AssertionError(value);
        }
        return value;
    }

    private void startAgent() throws InterruptedException {
        manager.start();
        // Polls up to 100 times at 50 ms, about 5 seconds, for the session to reach READY.
        for (int i = 0; i < 100 && manager.getState() != AgentState.READY; i++) {
            Thread.sleep(50);
        }
        assertEquals(AgentState.READY, manager.getState());
    }

    private static File newDir() {
        try {
            return Files.createTempDirectory("workbench-snapshots").toFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A device whose agent is deployed, prints READY and answers one frame per connection. */
    static final class FakeDevice implements AgentTransport {
        final List<String> commands = new CopyOnWriteArrayList<>();
        final List<String> knownRevisions = new CopyOnWriteArrayList<>();
        /**
         * Volatile because the test changes it while socket replies read it on other threads.
         */
        volatile String revision = "rev-1";

        /**
         * Pushes are accepted and their data dropped.
         */
        @Override
        public void pushFile(byte[] data, String remotePath, int mode) {
        }

        @Override
        public ShellStream openShell(String command) {
            // Every command is recorded before it is matched, including any one-shot command that
            // assertAgentOnly looks for.
            commands.add(command);
            Matcher socket = Pattern.compile("--socket=(\\S+)").matcher(command);
            if (command.startsWith("shell:if [ -s ")) {
                return stream(new ByteArrayInputStream("1\n".getBytes()), new ByteArrayOutputStream());
            } else if (socket.find()) {
                // A command with --socket=NAME prints READY, 1 and the same socket name, separated
                // by tabs.
                return stream(new ByteArrayInputStream(("READY\t1\t" + socket.group(1) + "\n").getBytes()), new ByteArrayOutputStream());
            } else if (command.startsWith("localabstract:")) {
                // The request buffer collects what the client writes, and the reply stream reads
                // from it lazily.
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                // The reply is built once the request has been written and the first byte is read.
                InputStream reply = new InputStream() {
                    InputStream bytes;

                    @Override
                    public int read() throws IOException {
                        return reply().read();
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int length) throws IOException {
                        return reply().read(buffer, offset, length);
                    }

                    private InputStream reply() throws IOException {
                        // The reply is built on the first read by decoding the one frame written
                        // so far. Later reads continue from the same bytes, so each connection
                        // serves a single frame.
                        if (bytes == null) {
                            bytes = new ByteArrayInputStream(frame(answer(WorkbenchAgentWire.readFrame(new ByteArrayInputStream(request.toByteArray())))));
                        }
                        return bytes;
                    }
                };
                return stream(reply, request);
            }
            // Any other command throws, so unexpected traffic fails the test.
            throw new IllegalArgumentException(command);
        }

        WorkbenchAgentWire.Frame answer(WorkbenchAgentWire.Frame request) throws IOException {
            byte type = request.getType();
            byte[] payload;
            byte flags = 0;
            // For request type 5 the payload is either empty or a list of strings whose first
            // entry is the revision the app already has.
            if (type == 5) {
                String known = request.getPayload().length == 0 ? "" : WorkbenchAgentWire.decodeStrings(request.getPayload()).get(0);
                knownRevisions.add(known);
                // On a match the reply carries flags 1 and only the revision; otherwise it is the
                // full one-app snapshot at the current revision.
                if (known.equals(revision)) {
                    flags = 1;
                    payload = WorkbenchAgentWire.encodeStrings(Collections.singletonList(revision));
                } else {
                    payload = WorkbenchAgentWire.encodeAppSnapshot(new WorkbenchAgentWire.AppSnapshot(revision, Collections.singletonList(
                            new WorkbenchAgentWire.AppRecord("com.example.notes", "笔记", "/data/app/notes/base.apk", false,
                                    "1.2", 12L, 10050, 1000L, 2000L, true, false, new byte[0]))));
                }
            } else {
                // Every other request type gets back type 11 with two strings.
                type = 11;
                payload = WorkbenchAgentWire.encodeStrings(Arrays.asList("UNSUPPORTED", "request is not implemented"));
            }
            // The request id is echoed so that the reply pairs with its request.
            return new WorkbenchAgentWire.Frame(request.getRequestId(), type, flags, payload);
        }

        static byte[] frame(WorkbenchAgentWire.Frame frame) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                WorkbenchAgentWire.writeFrame(out, frame);
            } catch (IOException e) {
                // Wrapped unchecked so that frame needs no throws clause.
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        }

        static ShellStream stream(InputStream input, ByteArrayOutputStream output) {
            // The close action does nothing.
            return new ShellStream(input, output, () -> kotlin.Unit.INSTANCE);
        }
    }
}
