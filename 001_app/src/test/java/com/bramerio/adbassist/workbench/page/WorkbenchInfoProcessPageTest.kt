package com.bramerio.adbassist.workbench.page

import adb.parse.ProcessListItem
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adb.AdbClient
import app.adb.SessionManager
import app.ui.binding.ImageTextItemBinding
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.activity.WorkbenchActivity
import com.bramerio.adbassist.model.ProcessEntry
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Paths
import java.util.concurrent.TimeUnit

/** W2, W8: WorkbenchActivity with its INFO and PROCESS pages on the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkbenchInfoProcessPageTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var device: DeviceStandIn
    private lateinit var session: AdbClient
    private lateinit var controller: ActivityController<WorkbenchActivity>
    private val activity get() = controller.get()

    @Before
    fun start() {
        // Under Robolectric's class loader the stand-in cannot find the agent's runtime jar beside itself.
        System.setProperty("standin.runtime", Paths.get("../stubs/device-runtime/target/device-runtime.jar").toAbsolutePath().toString())
        device = DeviceStandIn.start(0, folder.newFolder("device").toPath())
        session = SessionManager.INSTANCE.getWirelessSession("127.0.0.1", device.port)
        assertTrue(session.isTcpConnected("127.0.0.1", device.port))
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkbenchActivity::class.java)
            .putExtra("extra_host", "127.0.0.1").putExtra("extra_port", device.port)
            .putExtra("extra_connection_type", "无线").putExtra("extra_connection_name", "127.0.0.1:${device.port}")
        controller = Robolectric.buildActivity(WorkbenchActivity::class.java, intent).setup()
    }

    @After
    fun stop() {
        SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.port, null)
        device.close()
    }

    @Test
    fun infoShowsTheDevicesValuesAndUsbList() {
        val root = activity.findViewById<View>(R.id.imageTextItemTextOne)!!.parent as View
        val info = ImageTextItemBinding.bind(root)
        waitFor("device values") { info.textEleven.text.isEmpty() && info.textTen.text != "USB 设备：-" }
        assertEquals(prop("ro.product.manufacturer") + " " + prop("ro.product.model"), info.textOne.text.toString())
        assertTrue(info.textSeven.text.toString(), Regex("内存：\\S+ / \\S+").matches(info.textSeven.text))
        assertTrue(info.textNine.text.toString(), info.textNine.text.startsWith("电池：") && info.textNine.text != "电池：-")
    }

    @Test
    fun processesAreListedCountedKilledAndThePidCopied() {
        activity.findViewById<ViewPager2>(R.id.viewPager)!!.setCurrentItem(WorkbenchPage.PROCESS.ordinal, false)
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer7) as WorkbenchProcessFragment
        val adapter = page.adapter
        waitFor("process list") { adapter.items.isNotEmpty() && page.binding.shapeFrame.isEnabled }
        assertEquals("全部 ${adapter.items.size}", page.binding.textFive.text.toString())
        assertTrue(page.binding.textTwo.text.startsWith("总内存 "))
        val sleeper = ProcessBuilder("sleep", "300").start()
        val pid = sleeper.pid().toString()
        try {
            page.binding.shapeFrame.performClick() // refresh
            waitFor("new process listed") { adapter.items.any { (it as ProcessEntry).pid == pid } }

            menu(page, pid, "复制 PID")
            val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals(pid, clip.getItemAt(0).text.toString())

            menu(page, pid, "终止进程")
            assertTrue("killed", sleeper.waitFor(15, TimeUnit.SECONDS))
            assertEquals(128 + 15, sleeper.exitValue())
            waitFor("list refreshed") { adapter.items.none { (it as ProcessEntry).pid == pid } }
        } finally {
            sleeper.destroyForcibly()
        }
    }

    /** Clicks the process's row and then the menu item. */
    private fun menu(page: WorkbenchProcessFragment, pid: String, item: String) {
        val rows = page.adapter.rows
        val index = rows.indexOfFirst { (it as? ProcessListItem.ProcessItem)?.entry?.pid == pid }
        val list = page.binding.recyclerView
        list.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        (list.findViewHolderForAdapterPosition(index) as RecyclerView.ViewHolder).itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        texts(dialog.window!!.decorView).first { it.text == item }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun prop(name: String) = session.shell("getprop $name")

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertFalse("timed out: $what", System.currentTimeMillis() > end)
            Thread.sleep(50)
        }
    }
}
