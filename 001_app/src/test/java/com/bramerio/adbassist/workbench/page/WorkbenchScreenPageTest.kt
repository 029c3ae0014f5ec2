package com.bramerio.adbassist.workbench.page

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import adb.parse.RemoteScreenSettings
import app.adb.AdbClient
import app.adb.SessionManager
import app.prefs.AppPreferences
import app.ui2.TextureListener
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
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Files

/** W3: the SCREEN page of WorkbenchActivity mirroring the device stand-in through the scrcpy-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkbenchScreenPageTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var device: DeviceStandIn
    private lateinit var session: AdbClient
    private lateinit var controller: ActivityController<WorkbenchActivity>
    private lateinit var page: WorkbenchScreenFragment

    @Before
    fun start() {
        device = DeviceStandIn.start(0, folder.newFolder("device").toPath())
        session = SessionManager.INSTANCE.getWirelessSession("127.0.0.1", device.port)
        assertTrue(session.isTcpConnected("127.0.0.1", device.port))
        open()
    }

    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkbenchActivity::class.java)
            .putExtra("extra_host", "127.0.0.1").putExtra("extra_port", device.port)
            .putExtra("extra_connection_type", "无线").putExtra("extra_connection_name", "127.0.0.1:${device.port}")
        controller = Robolectric.buildActivity(WorkbenchActivity::class.java, intent).setup()
        controller.get().findViewById<ViewPager2>(R.id.viewPager)!!.setCurrentItem(WorkbenchPage.SCREEN.ordinal, false)
        shadowOf(Looper.getMainLooper()).idle()
        page = controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer2) as WorkbenchScreenFragment
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        session.shutdown()
        device.close()
    }

    @Test
    fun mirrorsTouchesKeysAndClipboardUntilStopped() {
        val binding = page.requireBinding()
        binding.switch1.isChecked = true // audio on
        (controller.get() as TextureListener).onSurfaceAvailable(SurfaceTexture(0), 540, 1200) // what the TextureView reports
        binding.textView4.performClick()
        waitFor("device name and video size") { binding.textView5.text.toString() == "StandIn Phone  1080x2400" }

        binding.textView4.performClick() // running: a second start is refused
        binding.frameLayout17.performClick().also { assertTrue(it) } // STOP is offered now, so this one stops

        waitFor("stopped: sockets closed") { log().contains("scrcpy: stop") && Files.list(device.dataDir.resolve("abstract")).use { s -> s.noneMatch { it.fileName.toString().startsWith("scrcpy_") } } }
        assertEquals("未开始远程控制", binding.textView5.text.toString())
        assertEquals(1, log().lines().count { it.contains("scrcpy: start") })

        binding.textView4.performClick()
        waitFor("started again") { binding.textView5.text.toString() == "StandIn Phone  1080x2400" }
        val view = binding.textureView
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 4f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.width / 2f, view.height / 4f, 0))
        waitFor("tap in video coordinates") { log().contains("touch action=1 pointer=0 x=540 y=600 size=1080x2400") }

        binding.frameLayout12.performClick() // power key
        waitFor("key") { log().contains("input: keyevent 26") }

        val clipboard = controller.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "你好 scrcpy"))
        waitFor("clipboard") { log().contains("clipboard paste=false text=你好 scrcpy") }
    }

    @Test
    fun optionsPersist() {
        page.requireBinding().shapeLinearLayout1.performClick() // 选择码率
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 3, 3)
        page.requireBinding().switch2.isChecked = true // screen off
        assertEquals(RemoteScreenSettings(3, 0, 0, false, true), AppPreferences.INSTANCE.getAllSettings(controller.get()))

        controller.pause().stop().destroy()
        open()
        assertEquals("8 Mbps", page.requireBinding().textView1.text.toString())
        assertTrue(page.requireBinding().switch2.isChecked)
    }

    private fun log() = String(Files.readAllBytes(device.dataDir.resolve("log")))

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
