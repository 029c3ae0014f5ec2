package app.adb

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

/** The host's part in the mDNS tests: a service appears on the network and is resolved to this machine. */
fun announceService(type: String, name: String, port: Int): NsdServiceInfo {
    val nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager::class.java))
    val found = NsdServiceInfo().apply { serviceName = name; serviceType = type }
    await { nsd.getDiscoveryListeners(type) }.forEach { it.onServiceFound(found) }
    val resolved = NsdServiceInfo().apply {
        serviceName = name
        serviceType = type
        @Suppress("DEPRECATION")
        host = InetAddress.getByName("127.0.0.1")
        this.port = port
    }
    // Resolve listeners are looked up by the found info, so that same object must be passed here.
    await { nsd.getResolveListeners(found) }.forEach { it.onServiceResolved(resolved) }
    return found
}

/**
 * Polls every 10 ms for up to 20000 ms until the lambda returns a non-empty list. If none comes it
 * fails with an AssertionError.
 */
internal fun <T> await(listeners: () -> List<T>?): List<T> {
    val end = System.currentTimeMillis() + 20000
    while (System.currentTimeMillis() < end) {
        listeners()?.takeIf { it.isNotEmpty() }?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no listener")
}
