/*
 * Runs WirelessPairingService under Robolectric against a DeviceStandIn that offers both a pairing
 * port and a connect port. The app's requests reach the service as start intents, which
 * Robolectric records instead of delivering. The test therefore takes each one with nextStarted()
 * and passes it to the same ServiceController with a rising start id. Discovery is driven by
 * announcing services on the network, and the pairing code is entered through the notification's
 * reply action. Progress is read from the title and text of notification 1101. awaitTitle polls
 * for it, because pairing and connecting finish on other threads.
 */
package com.bramerio.adbassist.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.net.nsd.NsdManager
import android.os.Bundle
import android.os.Looper
import app.adb.AdbEndpoint
import app.adb.announceService
import app.adb.SessionManager
import com.bramerio.adbassist.standin.DeviceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.nio.file.Paths
import java.time.Duration

/**
 * The pairing service the app starts offers the pairing service found on the network; the
 * notification's reply with the code pairs and connects; pause stops discovery.
 */
@RunWith(RobolectricTestRunner::class)
class WirelessPairingServiceTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The NsdManager shadow records the discovery listeners that are registered; the last
     * assertion checks that none is left for the pairing type.
     */
    private val nsd = shadowOf(context.getSystemService(NsdManager::class.java))
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private lateinit var device: DeviceStandIn
    private lateinit var service: ServiceController<WirelessPairingService>

    @Before
    fun start() {
        // The runtime jar path is resolved against the working directory that the tests run in.
        System.setProperty("standin.runtime", Paths.get("../stubs/device-runtime/target/device-runtime.jar").toAbsolutePath().toString())
        device = DeviceStandIn.start(0, tmp.newFolder("device").toPath())
    }

    @After
    fun stop() {
        // The service is destroyed first, then the wireless session that the pairing opened, then
        // the device those two were using.
        service.destroy()
        // SessionManager.INSTANCE outlives the test, so the connection made by the pairing is
        // dropped here.
        SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.port, null)
        device.close()
    }

    @Test
    fun replyWithTheCodePairsAndConnectsAndPauseStopsDiscovery() {
        // Under Robolectric this only records the start intent; the service itself is built on the
        // next line from that intent.
        NotificationHelper.INSTANCE.startPairingService(context)
        // The arguments are flags 0 and start id 1; later commands use ids 2 and 3 on the same
        // controller.
        service = Robolectric.buildService(WirelessPairingService::class.java, nextStarted()).create().startCommand(0, 1)
        assertEquals("正在搜索配对服务", title())

        // Announces the device's pairing port under the pairing service type, so the running
        // discovery finds it at 127.0.0.1.
        announceService("_adb-tls-pairing._tcp", "adb-standin", device.pairingPort)
        awaitTitle("已找到配对服务")
        assertEquals("目标：127.0.0.1:${device.pairingPort}", text())

        // The user types the code into the notification's reply.
        val action = notification().actions.single()
        val reply = Intent()
        // The result is keyed by "pairing_code", which must equal the result key of the action's
        // RemoteInput, or the service reads no code.
        RemoteInput.addResultsToIntent(action.remoteInputs, reply, Bundle().apply { putString("pairing_code", device.pairingCode) })
        // Sending the action's PendingIntent with the reply as fill-in intent does what the system
        // does when a user replies in the notification.
        action.actionIntent.send(context, 0, reply)
        // The PendingIntent's effect is a further service start, recorded like the first, so it is
        // delivered here by hand as start id 2.
        service.withIntent(nextStarted()).startCommand(0, 2)
        // After pairing, the device's connect port is announced under the connect type so the
        // service can connect to it.
        announceService("_adb-tls-connect._tcp", "adb-standin", device.port)
        awaitTitle("已连接设备")
        assertTrue(AdbEndpoint("127.0.0.1", device.port) in SessionManager.INSTANCE.listConnectedDevices())

        awaitTitle("正在搜索配对服务") // the handled address is not offered again
        WirelessPairingService.CONTROL.pausePairing(context)
        service.withIntent(nextStarted()).startCommand(0, 3)
        assertEquals("配对搜索已暂停", title())
        // isNullOrEmpty accepts both a missing entry and an empty listener list for this type.
        assertTrue(nsd.getDiscoveryListeners("_adb-tls-pairing._tcp").isNullOrEmpty())
    }

    private fun nextStarted(): Intent = shadowOf(context).nextStartedService!!

    /**
     * !! fails the test if no notification is posted under this id.
     */
    private fun notification(): Notification = notifications.getNotification(1101)!!

    private fun title() = notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    private fun text() = notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** Waits for the service's threads, letting the main looper's clock run. */
    private fun awaitTitle(title: String) {
        // Gives the threads 20 seconds. Each round sleeps 20 ms of real time for them and then
        // advances the main looper clock by 100 ms, so delayed posts also run.
        val end = System.currentTimeMillis() + 20000
        while (title() != title && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Repeats the check after the loop so that a timeout fails with the last title seen.
        assertEquals(title, title())
    }
}
