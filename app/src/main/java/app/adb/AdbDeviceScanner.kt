/*
 * Finds ADB endpoints on the local network in two ways at once. scan starts DNS-SD discovery of
 * the connect and pairing service types and also TCP-probes each host of the device's own IPv4
 * subnet, limited to its /24, on the given ports. Found services are resolved into one map keyed
 * by type and service name; losses remove entries, and changed pushes the whole list to
 * devicesListener. One lock guards that map, the running discoveries and the closed flag, and
 * close stops every discovery so nothing more is added or reported. scan and queryConnectDevices
 * sleep and belong on a background thread.
 */
package app.adb

import android.content.Context
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.bramerio.adbassist.model.ScannedAdbDevice
import java.io.Closeable
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * 局域网 ADB 扫描：探测本机 IPv4 子网内各主机的指定端口，并通过 NsdManager 发现无线调试的
 * 连接服务与配对服务。
 */
class AdbDeviceScanner(context: Context) : Closeable {
    /**
     * Keeps the application context rather than the given one, so a long-lived scanner does not
     * hold a screen's context.
     */
    private val appContext = context.applicationContext
    /**
     * May be null; every NSD use checks it, and discovery is then skipped.
     */
    private val nsdManager = appContext.getSystemService(NsdManager::class.java)
    /**
     * Guards services, discoveries, closed and the read of devicesListener; callbacks arrive on
     * NSD and retry threads.
     */
    private val lock = Any()

    // Resolved services by type and name; discoveries by type. Both live until close().
    private val services = LinkedHashMap<String, ScannedAdbDevice>()
    /**
     * At most one discovery per service type, so scan, queryConnectDevices and the listener setter
     * share a running one.
     */
    private val discoveries = HashMap<String, NsdManager.DiscoveryListener>()
    private var closed = false

    /**
     * Set: discovers pairing services until close() and is called with the full list on each
     * change.
     */
    var devicesListener: ((List<ScannedAdbDevice>) -> Unit)? = null
        set(value) {
            field = value
            // Setting null stops nothing; discovery stops only in close().
            if (value != null) startDiscovery(SERVICE_PAIRING, ScannedAdbDevice.Mode.PAIR)
        }

    /**
     * Blocking. Probes every host of the device's own network on each port, and adds the
     * connect and pairing services resolved while it runs.
     */
    fun scan(ports: List<Int>): List<ScannedAdbDevice> {
        // The deadline is fixed before probing, so the call lasts at least SCAN_WINDOW_MS: probing
        // that takes 1200 ms leaves an 1800 ms sleep, while probing past 3000 ms adds no sleep.
        val end = System.currentTimeMillis() + SCAN_WINDOW_MS
        startDiscovery(SERVICE_CONNECT, ScannedAdbDevice.Mode.CONNECT)
        startDiscovery(SERVICE_PAIRING, ScannedAdbDevice.Mode.PAIR)
        val probed = probe(localHosts(), ports)
        val left = end - System.currentTimeMillis()
        if (left > 0) Thread.sleep(left)
        // distinctBy keeps the first entry for each mode and address, so a resolved service,
        // listed first, wins over a probe hit at the same address and keeps its service name.
        return (snapshot() + probed).distinctBy { it.mode to it.address }
    }

    /** Blocking: the connect services resolved within timeoutMs. */
    fun queryConnectDevices(timeoutMs: Long = DEFAULT_QUERY_TIMEOUT_MS): List<ScannedAdbDevice> {
        startDiscovery(SERVICE_CONNECT, ScannedAdbDevice.Mode.CONNECT)
        // Waits the whole timeout however early services resolve; the map also holds pairing
        // services, hence the filter below.
        Thread.sleep(timeoutMs)
        return snapshot().filter { it.mode == ScannedAdbDevice.Mode.CONNECT }
    }

    override fun close() {
        // Flag, listener and discovery list are swapped out under the lock, but stopping happens
        // outside it, and a failure to stop one listener is swallowed so the rest still stop.
        val listeners = synchronized(lock) {
            closed = true
            devicesListener = null
            discoveries.values.toList().also { discoveries.clear() }
        }
        for (listener in listeners) {
            runCatching { nsdManager?.stopServiceDiscovery(listener) }
        }
    }

    private fun snapshot(): List<ScannedAdbDevice> = synchronized(lock) { services.values.toList() }

    // Nothing is reported once closed, not even a loss that arrives late.
    private fun changed() {
        // The listener is read under the lock but invoked outside it, so it can call back into the
        // scanner.
        val listener = synchronized(lock) { devicesListener.takeUnless { closed } } ?: return
        listener(snapshot())
    }

    private fun startDiscovery(type: String, mode: ScannedAdbDevice.Mode) {
        val manager = nsdManager ?: return
        val listener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {}

            override fun onDiscoveryStopped(serviceType: String) {}

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                // Removes the entry only if it still maps to this listener, so the type can be
                // started again on a later call.
                synchronized(lock) { discoveries.remove(type, this) }
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                resolve(manager, serviceInfo, type, mode)
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) {
                val removed = synchronized(lock) { services.remove("$type/${serviceInfo.serviceName}") }
                if (removed != null) changed()
            }
        }
        synchronized(lock) {
            // Registered before discoverServices, so a second start for the same type, or any
            // start after close(), returns here.
            if (closed || discoveries.containsKey(type)) return
            discoveries[type] = listener
        }
        manager.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener)
    }

    @Suppress("DEPRECATION")
    private fun resolve(manager: NsdManager, info: NsdServiceInfo, type: String, mode: ScannedAdbDevice.Mode) {
        manager.resolveService(info, object : NsdManager.ResolveListener {
            // Older systems resolve one service at a time: one found meanwhile is asked for again.
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                // Other resolve errors drop the service; this one retries every RESOLVE_RETRY_MS
                // with no limit until it resolves, fails another way, or the scanner closes.
                if (errorCode != NsdManager.FAILURE_ALREADY_ACTIVE) return
                thread(isDaemon = true) {
                    Thread.sleep(RESOLVE_RETRY_MS)
                    if (!synchronized(lock) { closed }) resolve(manager, info, type, mode)
                }
            }

            override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                val host = serviceInfo.host?.hostAddress ?: return
                val device = ScannedAdbDevice(host, serviceInfo.port, serviceInfo.serviceName, mode)
                synchronized(lock) {
                    // Checked under the lock, so no entry appears after close().
                    if (closed) return
                    services["$type/${serviceInfo.serviceName}"] = device
                }
                changed()
            }
        })
    }

    /** The hosts of the active network's IPv4 subnet; none without such a network. */
    private fun localHosts(): List<InetAddress> {
        val connectivity = appContext.getSystemService(ConnectivityManager::class.java) ?: return emptyList()
        val network = connectivity.activeNetwork ?: return emptyList()
        // Takes the first IPv4 address of the link; an IPv6-only network yields no hosts.
        val link = connectivity.getLinkProperties(network)?.linkAddresses
            ?.firstOrNull { it.address is Inet4Address } ?: return emptyList()
        return subnetHosts(link.address as Inet4Address, link.prefixLength)
    }

    private fun probe(hosts: List<InetAddress>, ports: List<Int>): List<ScannedAdbDevice> {
        // One task per host and port: a /24 with two ports gives 254 × 2 = 508 tasks.
        val tasks = hosts.flatMap { host ->
            ports.map { port ->
                Callable {
                    runCatching {
                        // A TCP connect completing within PROBE_TIMEOUT_MS counts as a hit;
                        // refusals, timeouts and other errors become null and are dropped.
                        Socket().use { it.connect(InetSocketAddress(host, port), PROBE_TIMEOUT_MS) }
                        ScannedAdbDevice(host.hostAddress ?: "", port, "ADB $port", ScannedAdbDevice.Mode.CONNECT)
                    }.getOrNull()
                }
            }
        }
        if (tasks.isEmpty()) return emptyList()
        // At most 64 threads: 254 unresponsive hosts on one port take about four rounds of 300 ms.
        val pool = Executors.newFixedThreadPool(minOf(PROBE_THREADS, tasks.size))
        try {
            // invokeAll waits for every task and keeps task order, host by host, then port by
            // port.
            return pool.invokeAll(tasks).mapNotNull { it.get() }
        } finally {
            // Releases the threads in finally, even when the wait is interrupted.
            pool.shutdownNow()
        }
    }

    companion object {
        private const val SERVICE_CONNECT = "_adb-tls-connect._tcp"
        private const val SERVICE_PAIRING = "_adb-tls-pairing._tcp"
        const val DEFAULT_QUERY_TIMEOUT_MS = 3000L
        private const val SCAN_WINDOW_MS = 3000L
        private const val PROBE_TIMEOUT_MS = 300
        private const val PROBE_THREADS = 64
        private const val RESOLVE_RETRY_MS = 500L

        /**
         * Network and broadcast addresses are left out. A network wider than /24 is scanned in
         * the device's own /24 only, so a scan stays a few hundred probes.
         */
        private fun subnetHosts(address: Inet4Address, prefixLength: Int): List<InetAddress> {
            val prefix = prefixLength.coerceIn(24, 32)
            val bytes = address.address
            // Packs the four bytes big-endian into an Int; the 0xff mask stops negative bytes from
            // sign-extending.
            val ip = bytes.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xff) }
            val size = 1 shl (32 - prefix)
            val network = ip and (size - 1).inv()
            // /31 and /32 have no network or broadcast address to drop, so all of their one or two
            // addresses are returned.
            val range = if (size <= 2) 0 until size else 1 until size - 1
            return range.map { offset ->
                val host = network + offset
                // Shifts of 24, 16, 8 and 0 rebuild the address bytes in order.
                InetAddress.getByAddress(ByteArray(4) { (host shr (24 - 8 * it)).toByte() })
            }
        }
    }
}
