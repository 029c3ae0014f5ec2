package com.bramerio.adbassist.workbench.page

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import app.adb.AdbClient
import app.adb.SessionManager
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.activity.WorkbenchActivity
import com.bramerio.adbassist.model.CustomControlButton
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
import java.net.ServerSocket
import java.nio.file.Files

/** W9: the CONTROL page of WorkbenchActivity on the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkbenchControlPageTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var device: DeviceStandIn
    private lateinit var session: AdbClient
    private lateinit var page: WorkbenchControlFragment

    @Before
    fun start() {
        device = DeviceStandIn.start(0, folder.newFolder("device").toPath())
        session = SessionManager.INSTANCE.getWirelessSession("127.0.0.1", device.port)
        assertTrue(session.isTcpConnected("127.0.0.1", device.port))
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkbenchActivity::class.java)
            .putExtra("extra_host", "127.0.0.1").putExtra("extra_port", device.port)
            .putExtra("extra_connection_type", "无线").putExtra("extra_connection_name", "127.0.0.1:${device.port}")
        val activity = Robolectric.buildActivity(WorkbenchActivity::class.java, intent).setup().get()
        activity.findViewById<ViewPager2>(R.id.viewPager)!!.setCurrentItem(WorkbenchPage.CONTROL.ordinal, false) // the CONTROL tab
        shadowOf(Looper.getMainLooper()).idle()
        page = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer8) as WorkbenchControlFragment
        assertEquals(View.VISIBLE, (page.requireView().parent as View).visibility) // shown in its page
    }

    @After
    fun stop() {
        session.shutdown()
        device.close()
    }

    @Test
    fun buttonsRunOnTheDeviceAndThePageShowsTheAnswer() {
        waitFor("port from the device") { page.binding.btnWirelessDebug.text == "无线调试：开 ${device.port}" }

        page.binding.btnHome.performClick()
        waitFor("home key in the device log") { log().contains("input: keyevent 3") }

        page.binding.btnRotate.performClick() // on by default
        waitFor("rotation off") { setting("accelerometer_rotation=0") && ShadowToast.getTextOfLatestToast() == "自动旋转已关闭" }

        val port = ServerSocket(0).use { it.localPort }
        page.binding.btnWirelessDebug.performClick()
        dialog().apply { edits(window!!.decorView)[0].setText("$port") }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("tcpip: answered") { page.binding.btnWirelessDebug.text == "无线调试：开 $port" }
        assertEquals("restarting in TCP mode port: $port", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun customButtonsAreAddedRunAndRemoved() {
        page.binding.btnAddCustomControl.performClick()
        fill(dialog(), "半亮", " ") // no command: refused
        assertEquals("名称和命令不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, LitePal.count(CustomControlButton::class.java))

        page.binding.btnAddCustomControl.performClick()
        fill(dialog(), "半亮", "settings put system screen_brightness 77")
        assertEquals(1, LitePal.count(CustomControlButton::class.java))
        val button = (page.binding.gridCustomControls.getChildAt(0) as LinearLayout).getChildAt(0) as TextView
        assertEquals("半亮", button.text.toString())

        button.performClick()
        waitFor("command run") { setting("screen_brightness=77") && ShadowToast.getTextOfLatestToast() == "已执行：半亮" }

        button.performLongClick()
        assertEquals(0, LitePal.count(CustomControlButton::class.java))
        assertEquals(View.GONE, page.binding.gridCustomControls.visibility)
    }

    private fun fill(dialog: AlertDialog, name: String, command: String) {
        val fields = edits(dialog.window!!.decorView)
        fields[0].setText(name)
        fields[1].setText(command)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun edits(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun log() = String(Files.readAllBytes(device.dataDir.resolve("log")))

    private fun setting(line: String) = Files.readAllLines(device.dataDir.resolve("settings/system")).contains(line)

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
