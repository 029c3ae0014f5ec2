/*
 * Base class for the workbench page tests. Before each test it starts a DeviceStandIn in a
 * temporary folder and opens a wireless session on it through the SessionManager singleton; after
 * each test it disconnects that session and closes the device. launch() opens WorkbenchActivity
 * for that session, and openPage() moves its ViewPager2 to one page. The app works on background
 * threads while the test runs on the main looper. waitFor therefore alternates poll() with a
 * condition until timeout, and subclasses may override both. The remaining helpers find dialogs
 * and the text fields inside them.
 */
package com.bramerio.adbassist.workbench.page

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.adb.AdbClient
import app.adb.SessionManager
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.activity.WorkbenchActivity
import com.bramerio.adbassist.standin.DeviceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Files
import java.nio.file.Paths

/** What the workbench page tests share: the device stand-in, a wireless session on it and WorkbenchActivity opened on it. */
@RunWith(RobolectricTestRunner::class)
abstract class WorkbenchPageTestSupport {
    @get:Rule
    val folder = TemporaryFolder()
    lateinit var device: DeviceStandIn
    lateinit var session: AdbClient
    lateinit var controller: ActivityController<WorkbenchActivity>
    /**
     * Valid only after launch() has set controller.
     */
    val activity get() = controller.get()
    /**
     * Per-call limit for waitFor, in milliseconds; subclasses raise it for slower pages.
     */
    open val timeout = 15000L

    @Before
    fun start() {
        // Under Robolectric's class loader the stand-in cannot find the runtime jar beside itself.
        System.setProperty("standin.runtime", Paths.get("../stubs/device-runtime/target/device-runtime.jar").toAbsolutePath().toString())
        device = DeviceStandIn.start(0, folder.newFolder("device").toPath())
        // The session is opened before any activity so the page finds it already connected; the
        // assertion stops the test early if the TCP connection is missing.
        session = SessionManager.INSTANCE.getWirelessSession("127.0.0.1", device.port)
        assertTrue(session.isTcpConnected("127.0.0.1", device.port))
    }

    @After
    fun stop() {
        // SessionManager.INSTANCE outlives the test, so each test's session is dropped before the
        // device closes.
        SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.port, null)
        device.close()
    }

    fun launch() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkbenchActivity::class.java)
            .putExtra("extra_host", "127.0.0.1").putExtra("extra_port", device.port)
            .putExtra("extra_connection_type", "无线").putExtra("extra_connection_name", "127.0.0.1:${device.port}")
        // setup() leaves the activity resumed with its layout built.
        controller = Robolectric.buildActivity(WorkbenchActivity::class.java, intent).setup()
    }

    /** Opens the activity on [page] and returns the page's fragment, shown in its container. */
    inline fun <reified T : Fragment> openPage(page: WorkbenchPage, containerId: Int): T {
        launch()
        // page.ordinal is used as the pager position, so the pages must sit in the enum's order;
        // false switches without the scroll animation.
        activity.findViewById<ViewPager2>(R.id.viewPager)!!.setCurrentItem(page.ordinal, false)
        idle()
        // Each page's fragment sits in its own container id, so a wrong id fails the cast or finds
        // nothing.
        val fragment = activity.supportFragmentManager.findFragmentById(containerId) as T
        assertEquals(View.VISIBLE, (fragment.requireView().parent as View).visibility)
        return fragment
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What [waitFor] runs on the main looper between its checks. */
    open fun poll() = idle()

    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (true) {
            // Polls before each check and tests the deadline only after a failed check. A
            // condition met at the last poll still passes; with 15000 ms that gives about 15
            // seconds of 20 ms rounds.
            poll()
            if (done()) return
            assertFalse("timed out: $what", System.currentTimeMillis() > end)
            Thread.sleep(20)
        }
    }

    /** A tap as a finger gives it: only on a view laid out with a size. */
    fun tap(view: View) {
        idle()
        // performClick would also fire on a view that is not laid out or has no size, so that case
        // fails here.
        assertTrue("no size to tap: $view", view.width > 0 && view.height > 0)
        view.performClick()
        idle()
    }

    fun dialog(): AlertDialog {
        idle()
        // The cast fails if the latest dialog is not an AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    fun pick(which: Int) {
        // Clicks the list item at position which, passing no view and id 0.
        dialog().listView.performItemClick(null, which, 0)
        idle()
    }

    /**
     * Collects depth-first in child order, so Buttons and EditTexts are included and come in
     * layout order.
     */
    fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Callers index the result, such as [0] and [1], so they depend on the layout order of the
     * fields.
     */
    fun edits(view: View): List<EditText> = texts(view).filterIsInstance<EditText>()

    /**
     * Reads the whole device log on each call.
     */
    fun log() = String(Files.readAllBytes(device.dataDir.resolve("log")))
}
