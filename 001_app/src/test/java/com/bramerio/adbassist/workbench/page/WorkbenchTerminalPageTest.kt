package com.bramerio.adbassist.workbench.page

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import app.adb.AdbClient
import app.adb.SessionManager
import app.prefs.AppPreferences
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.activity.WorkbenchActivity
import com.bramerio.adbassist.model.TerminalQuickCommandRecord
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
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** W4: the TERMINAL page of WorkbenchActivity on the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkbenchTerminalPageTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var device: DeviceStandIn
    private lateinit var session: AdbClient

    @Before
    fun start() {
        device = DeviceStandIn.start(0, folder.newFolder("device").toPath())
        session = SessionManager.INSTANCE.getWirelessSession("127.0.0.1", device.port)
        assertTrue(session.isTcpConnected("127.0.0.1", device.port))
    }

    @After
    fun stop() {
        session.shutdown()
        device.close()
    }

    @Test
    fun quickCommandsAreSeededOnceStoredAndRunWithTheirOutputShown() {
        var page = openPage()
        val defaults = LitePal.count(TerminalQuickCommandRecord::class.java)
        assertEquals(16, defaults)
        assertEquals(defaults, page.binding.recyclerView.adapter!!.itemCount)

        page.binding.frameLayout2.performClick() // add, without a name: refused with the message
        fill("", "uptime")
        assertEquals("快捷名称不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(defaults, LitePal.count(TerminalQuickCommandRecord::class.java))

        page.binding.frameLayout2.performClick()
        fill("屏幕尺寸2", "wm size")
        assertEquals(defaults + 1, LitePal.count(TerminalQuickCommandRecord::class.java))
        item(page, 0).performLongClick() // the new one is first: edit it
        pick(0)
        fill("型号", "getprop ro.product.model")
        item(page, 0).performClick()
        waitFor("quick command output") { page.binding.textView.text.endsWith("$ getprop ro.product.model\nStandIn Phone") }

        page.binding.editText.setText("wm density")
        page.binding.frameLayout1.performClick()
        waitFor("typed command output") { page.binding.textView.text.endsWith("$ wm density\nPhysical density: 440") }

        item(page, 1).performLongClick() // delete the first default
        pick(1)
        val kept = LitePal.order("displayOrder").find(TerminalQuickCommandRecord::class.java)
        assertEquals(listOf("型号", "文件列表"), kept.take(2).map { it.label })

        page = openPage() // once seeded, the defaults are not written again
        assertTrue(AppPreferences.INSTANCE.isTerminalQuickCommandsInitialized(RuntimeEnvironment.getApplication()))
        assertEquals(defaults, page.binding.recyclerView.adapter!!.itemCount)
        assertEquals(kept.map { it.commandId }, LitePal.order("displayOrder").find(TerminalQuickCommandRecord::class.java).map { it.commandId })
    }

    private fun openPage(): WorkbenchTerminalFragment {
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkbenchActivity::class.java)
            .putExtra("extra_host", "127.0.0.1").putExtra("extra_port", device.port)
            .putExtra("extra_connection_type", "无线").putExtra("extra_connection_name", "127.0.0.1:${device.port}")
        val activity = Robolectric.buildActivity(WorkbenchActivity::class.java, intent).setup().get()
        activity.findViewById<ViewPager2>(R.id.viewPager)!!.setCurrentItem(WorkbenchPage.TERMINAL.ordinal, false)
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer3) as WorkbenchTerminalFragment
        assertEquals(View.VISIBLE, (page.requireView().parent as View).visibility)
        return page
    }

    private fun item(page: WorkbenchTerminalFragment, position: Int): View {
        page.binding.recyclerView.measure(0, 0)
        page.binding.recyclerView.layout(0, 0, 1080, 2000)
        return page.binding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun pick(which: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fill(label: String, command: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val fields = edits(dialog.window!!.decorView)
        fields[0].setText(label)
        fields[1].setText(command)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun edits(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertFalse("timed out: $what", System.currentTimeMillis() > end)
            Thread.sleep(20)
        }
    }
}
