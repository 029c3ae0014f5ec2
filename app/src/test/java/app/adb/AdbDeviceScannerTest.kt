/*
 * Tests AdbDeviceScanner under Robolectric along two paths. The first probes TCP ports on the
 * hosts of the subnet taken from the active network's link properties. The second runs mDNS
 * discovery through the shadowed NsdManager. listen binds real server sockets on 127.0.0.x
 * addresses, and setAddress sets the address and prefix the scanner sees. announceService, from
 * NsdAnnounce, plays the network side of the mDNS tests. Calls that block until services appear
 * run on the background executor while the test thread announces them.
 */
package app.adb

import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.bramerio.adbassist.model.ScannedAdbDevice
import com.bramerio.adbassist.model.ScannedAdbDevice.Mode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AdbDeviceScannerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val nsd = shadowOf(context.getSystemService(NsdManager::class.java))
    /**
     * Every socket opened by listen, so tearDown can close it.
     */
    private val sockets = mutableListOf<ServerSocket>()
    private val background = Executors.newSingleThreadExecutor()

    @After
    fun tearDown() {
        sockets.forEach { it.close() }
        background.shutdownNow()
    }

    @Test
    fun probesOnlyTheHostsOfTheOwnSubnet() {
        val port = listen("127.0.0.6", 0)
        listen("127.0.0.4", port) // network address of 127.0.0.4/30
        listen("127.0.0.7", port) // broadcast address of 127.0.0.4/30
        listen("127.0.1.6", port) // outside the /24 of a wider network
        setAddress("127.0.0.5", 30)
        assertEquals(listOf(adb("127.0.0.6", port)), scan(listOf(port)))

        setAddress("127.0.0.9", 8)
        assertEquals(listOf("127.0.0.4", "127.0.0.6", "127.0.0.7").map { adb(it, port) }, scan(listOf(port)))
    }

    @Test
    fun findsEachListeningPortAndNoClosedOne() {
        val first = listen("127.0.0.2", 0)
        val second = listen("127.0.0.2", 0)
        // Opening and closing a socket yields a port that no socket is listening on.
        val closed = ServerSocket(0).use { it.localPort }
        setAddress("127.0.0.2", 32)
        // With a /32 only the own address is probed. Results are expected in the order the ports
        // were given, with the closed port missing.
        assertEquals(listOf(adb("127.0.0.2", first), adb("127.0.0.2", second)), scan(listOf(first, closed, second)))
    }

    @Test
    fun scanListsConnectAndPairingServices() {
        // scan blocks until the announcements below are made, so it runs on the background thread.
        // The device name comes from the mDNS service name.
        val result = background.submit<List<ScannedAdbDevice>> { AdbDeviceScanner(context).use { it.scan(listOf(5555)) } }
        announceService("_adb-tls-connect._tcp", "adb-R5CT-abc", 37001)
        announceService("_adb-tls-pairing._tcp", "adb-R5CT-abc", 41002)
        assertEquals(
            listOf(
                ScannedAdbDevice("127.0.0.1", 37001, "adb-R5CT-abc", Mode.CONNECT),
                ScannedAdbDevice("127.0.0.1", 41002, "adb-R5CT-abc", Mode.PAIR),
            ),
            result.get(),
        )
    }

    @Test
    fun queryConnectDevicesResolvesConnectServices() {
        // Only the connect service type is announced, and it is the only one expected back.
        val result = background.submit<List<ScannedAdbDevice>> { AdbDeviceScanner(context).use { it.queryConnectDevices(1500) } }
        announceService("_adb-tls-connect._tcp", "adb-R5CT-abc", 37001)
        assertEquals(listOf(ScannedAdbDevice("127.0.0.1", 37001, "adb-R5CT-abc", Mode.CONNECT)), result.get())
    }

    @Test
    fun devicesListenerFollowsPairingServicesUntilClosed() {
        val seen = mutableListOf<List<ScannedAdbDevice>>()
        val scanner = AdbDeviceScanner(context)
        // The listener receives the whole device list after each change: one entry once the
        // service resolves, then an empty list once it is lost.
        scanner.devicesListener = { seen.add(it) }
        val info = announceService("_adb-tls-pairing._tcp", "adb-R5CT-abc", 41002)
        nsd.getDiscoveryListeners("_adb-tls-pairing._tcp")!!.single().onServiceLost(info)
        assertEquals(listOf(listOf(ScannedAdbDevice("127.0.0.1", 41002, "adb-R5CT-abc", Mode.PAIR)), emptyList()), seen)

        scanner.close()
        // Closing the scanner must unregister its pairing discovery listener.
        assertTrue(nsd.getDiscoveryListeners("_adb-tls-pairing._tcp").isNullOrEmpty())
    }

    @Test
    fun aResolveRefusedWhileAnotherRunsIsAskedAgain() {
        val seen = mutableListOf<List<ScannedAdbDevice>>()
        AdbDeviceScanner(context).use { scanner ->
            scanner.devicesListener = { seen.add(it) }
            val found = NsdServiceInfo().apply { serviceName = "adb-R5CT-abc"; serviceType = "_adb-tls-pairing._tcp" }
            nsd.getDiscoveryListeners("_adb-tls-pairing._tcp")!!.single().onServiceFound(found)
            // FAILURE_ALREADY_ACTIVE must make the scanner ask to resolve again. The test waits
            // until a second resolve listener appears and answers through it.
            nsd.getResolveListeners(found)!!.single().onResolveFailed(found, NsdManager.FAILURE_ALREADY_ACTIVE)
            val resolved = NsdServiceInfo().apply {
                serviceName = "adb-R5CT-abc"
                @Suppress("DEPRECATION")
                host = InetAddress.getByName("127.0.0.1")
                port = 41002
            }
            await { nsd.getResolveListeners(found)?.takeIf { it.size == 2 } }.last().onServiceResolved(resolved)
        }
        // The failed resolve adds no list. The resolved info carries no service type, yet the
        // device is still listed as PAIR.
        assertEquals(listOf(listOf(ScannedAdbDevice("127.0.0.1", 41002, "adb-R5CT-abc", Mode.PAIR))), seen)
    }

    private fun listen(host: String, port: Int): Int =
        ServerSocket(port, 50, InetAddress.getByName(host)).also { sockets.add(it) }.localPort

    /**
     * Port-probe results are named "ADB <port>" and use CONNECT mode.
     */
    private fun adb(host: String, port: Int) = ScannedAdbDevice(host, port, "ADB $port", Mode.CONNECT)

    private fun scan(ports: List<Int>) = AdbDeviceScanner(context).use { it.scan(ports) }

    private fun setAddress(address: String, prefix: Int) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val link = LinkProperties().apply { addLinkAddress(LinkAddress(InetAddress.getByName(address), prefix)) }
        // Replaces the link properties of the active network, so the next scan computes its subnet
        // from this address and prefix.
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, link)
    }
}
