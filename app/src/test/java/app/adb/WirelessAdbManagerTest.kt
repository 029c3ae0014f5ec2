/*
 * Pairs WirelessAdbManager with a DeviceStandIn by code, then checks the states it reports. start
 * points the standin.runtime system property at the runtime jar, and then starts the device in a
 * temporary folder. It then edits the device's props so that only paired keys can connect. pair
 * collects every reported ConnectState in a queue, and each test polls it with a 20-second bound.
 * stop disconnects the wireless session and closes the device.
 */
package app.adb

import com.bramerio.adbassist.model.ScannedAdbDevice
import com.bramerio.adbassist.model.ScannedAdbDevice.Mode
import com.bramerio.adbassist.standin.DeviceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Pairing by code on the device stand-in, then find its connect service and connect. */
@RunWith(RobolectricTestRunner::class)
class WirelessAdbManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var device: DeviceStandIn

    @Before
    fun start() {
        System.setProperty("standin.runtime", Paths.get("../stubs/device-runtime/target/device-runtime.jar").toAbsolutePath().toString())
        device = DeviceStandIn.start(0, tmp.newFolder("device").toPath())
        // Only a paired key gets in: the device refuses new keys at connect.
        val props = device.dataDir.resolve("props")
        // The replace only changes the file if the exact "=1" line is present.
        Files.writeString(props, Files.readString(props).replace("standin.adb.allow_new_keys=1", "standin.adb.allow_new_keys=0"))
    }

    @After
    fun stop() {
        SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.port, null)
        device.close()
    }

    @Test
    fun rightCodePairsFindsTheConnectServiceAndConnects() {
        val states = pair(device.pairingCode)
        // After pairing, the manager waits for a connect service. This announcement supplies one
        // on the device's port.
        announceService("_adb-tls-connect._tcp", "adb-standin", device.port)
        val connect = ScannedAdbDevice("127.0.0.1", device.port, "adb-standin", Mode.CONNECT)
        assertEquals(
            listOf(ConnectState.Pairing.INSTANCE, ConnectState.DiscoveringConnectService.INSTANCE,
                ConnectState.Connecting(connect), ConnectState.Connected(connect)),
            List(4) { states.poll(20, TimeUnit.SECONDS) },
        )
        assertTrue(SessionManager.INSTANCE.isWirelessConnected("127.0.0.1", device.port))
    }

    @Test
    fun wrongCodeIsReportedAndTrustsNoKey() {
        // Chooses a code that is certain to differ from the device's real one.
        val wrong = if (device.pairingCode == "123456") "654321" else "123456"
        val states = pair(wrong)
        assertEquals(
            listOf(ConnectState.Pairing.INSTANCE, ConnectState.PairingFailed(null)),
            List(2) { states.poll(20, TimeUnit.SECONDS) },
        )
        // No adb_keys file means the failed pairing stored no key on the device.
        assertFalse(Files.exists(device.dataDir.resolve("adb_keys")))
    }

    private fun pair(code: String): LinkedBlockingQueue<ConnectState> {
        val states = LinkedBlockingQueue<ConnectState>()
        val target = ScannedAdbDevice("127.0.0.1", device.pairingPort, "adb-standin", Mode.PAIR)
        // The target is the pairing port, not the connect port that the successful test later
        // finds.
        WirelessAdbManager(context).pair(WirelessPairingRequest(target, code)) { states.add(it as ConnectState) }
        return states
    }
}
