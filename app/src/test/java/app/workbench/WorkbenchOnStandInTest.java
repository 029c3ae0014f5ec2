/*
 * Connects to DeviceStandIn over a wireless ADB session, gets a SnapshotLoader from SessionManager
 * and waits for its agent session to reach READY. Apps, processes, device values and packages are
 * then requested through the agent. The test then closes the agent session and repeats the process
 * and value requests, which must still succeed.
 */
package app.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import app.adb.AdbClient;
import app.adb.SessionManager;

import com.bramerio.adbassist.model.AppEntry;
import com.bramerio.adbassist.standin.DeviceStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * SnapshotLoader from SessionManager.getDeviceClient on the device stand-in: the agent asset is
 * pushed and started, answers while READY, and the one-shot runs answer once it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchOnStandInTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled by collect and drained by next.
     */
    private final BlockingQueue<CallResult> results = new LinkedBlockingQueue<>();
    private DeviceStandIn device;
    private AdbClient client;

    @Before
    public void connect() throws Exception {
        // Under Robolectric's class loader the stand-in cannot find the runtime jar beside itself.
        System.setProperty("standin.runtime", Paths.get("../stubs/device-runtime/target/device-runtime.jar").toAbsolutePath().toString());
        // With port 0 the server picks a free port. The folder becomes the device's data
        // directory, which holds the packages list the test compares against.
        device = DeviceStandIn.start(0, tmp.newFolder("device").toPath());
        client = SessionManager.INSTANCE.getWirelessSession("127.0.0.1", device.getPort());
        // Fails early if the session did not connect.
        assertTrue(client.isTcpConnected("127.0.0.1", device.getPort()));
    }

    @After
    public void disconnect() {
        // Ends the wireless session opened in connect before the device server stops.
        SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.getPort(), null);
        device.close();
    }

    @Test
    public void loaderGetsTheDevicesDataFromTheAgentThenFromOneShotRuns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The key names the transport, the host and the port of this session.
        SnapshotLoader loader = SessionManager.INSTANCE.getDeviceClient(context, client, "wireless:127.0.0.1:" + device.getPort());
        // The agent session behind this client's workbench, used to wait for READY and later to
        // close it.
        AgentConnection manager = SessionManager.workbenches.get(client).getManager();
        // Up to 300 polls of 100 ms, about 30 seconds.
        for (int i = 0; i < 300 && manager.getState() != AgentState.READY; i++) {
            Thread.sleep(100);
        }
        assertEquals(AgentState.READY, manager.getState());

        loader.requestCachedApps(this::collect);
        List<String> apps = new ArrayList<>();
        for (AppEntry app : ((CompleteApps) next()).getApps()) {
            apps.add(app.getPackageName());
        }
        List<String> packages = new ArrayList<>();
        // Each line of the device's packages file starts with the package name, ending at the
        // first space. Both lists are sorted, so order does not matter.
        for (String line : Files.readAllLines(device.getDataDir().resolve("packages"))) {
            packages.add(line.split(" ")[0]);
        }
        Collections.sort(apps);
        Collections.sort(packages);
        assertEquals(packages, apps);
        loader.requestProcesses(this::collect);
        // A positive memory total shows that the process snapshot was filled in.
        assertTrue(((CompleteProcesses) next()).memoryTotalKb > 0);
        loader.requestAppValues(this::collect);
        assertFalse(((AppPackageMap) next()).values.get("model").isEmpty());
        loader.requestPackages(this::collect);
        assertTrue(next() instanceof PackageList);

        // Without the agent server, the same requests go through the one-shot runs and shell scripts.
        manager.close();
        loader.requestProcesses(this::collect);
        assertTrue(((CompleteProcesses) next()).memoryTotalKb > 0);
        loader.requestAppValues(this::collect);
        assertFalse(((AppPackageMap) next()).values.get("model").isEmpty());
    }

    private kotlin.Unit collect(Object result) {
        results.add((CallResult) result);
        return kotlin.Unit.INSTANCE;
    }

    // Results are posted to the main looper, which the test thread runs here.
    private Object next() throws InterruptedException {
        // Up to 600 rounds of 100 ms, about a minute. Each round drains the looper before polling
        // the queue.
        for (int i = 0; i < 600; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            CallResult result = results.poll();
            if (result instanceof CallResult.Failure) {
                // A failure result ends the test with its error.
                throw new AssertionError(((CallResult.Failure) result).error);
            } else if (result != null) {
                return ((CallResult.Success) result).getValue();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no result");
    }
}
