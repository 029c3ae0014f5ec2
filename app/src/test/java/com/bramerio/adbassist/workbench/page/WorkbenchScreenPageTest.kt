package com.bramerio.adbassist.workbench.page

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.view.MotionEvent
import adb.parse.RemoteScreenSettings
import app.prefs.AppPreferences
import app.ui2.TextureListener
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.nio.file.Files

/** The SCREEN page of WorkbenchActivity mirroring the device stand-in through the scrcpy-server stand-in. */
class WorkbenchScreenPageTest : WorkbenchPageTestSupport() {
    private lateinit var page: WorkbenchScreenFragment

    @Before
    fun open() {
        page = openPage(WorkbenchPage.SCREEN, R.id.fragmentContainer2)
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    @Test
    fun mirrorsTouchesKeysAndClipboardUntilStopped() {
        val binding = page.requireBinding()
        tap(binding.switch1) // audio on
        (activity as TextureListener).onSurfaceAvailable(SurfaceTexture(0), 540, 1200) // what the TextureView reports
        tap(binding.textView4)
        // This text appears only after the device has answered, so it marks that mirroring has
        // begun.
        waitFor("device name and video size") { binding.textView5.text.toString() == "StandIn Phone  1080x2400" }

        binding.textView4.performClick() // running: a second start (a tap before the hint hid) is refused
        tap(binding.frameLayout17) // STOP is offered now, so this one stops

        waitFor("stopped: sockets closed") { log().contains("scrcpy: stop") && Files.list(device.dataDir.resolve("abstract")).use { s -> s.noneMatch { it.fileName.toString().startsWith("scrcpy_") } } }
        assertEquals("未开始远程控制", binding.textView5.text.toString())
        // A single logged start shows that the second click while running was refused.
        assertEquals(1, log().lines().count { it.contains("scrcpy: start") })

        tap(binding.textView4)
        waitFor("started again") { binding.textView5.text.toString() == "StandIn Phone  1080x2400" }
        val view = binding.textureView
        val now = SystemClock.uptimeMillis()
        // The touch is placed by view fractions, so the expected point does not depend on the
        // view's measured size.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 4f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.width / 2f, view.height / 4f, 0))
        // Half the width and a quarter of the height, scaled to the 1080x2400 video, give x=540
        // and y=600. Action 1 is MotionEvent.ACTION_UP.
        waitFor("tap in video coordinates") { log().contains("touch action=1 pointer=0 x=540 y=600 size=1080x2400") }

        tap(binding.frameLayout13) // the floating menu,
        tap(binding.frameLayout11) // its keys,
        tap(binding.frameLayout12) // power
        // Key code 26 is Android's KEYCODE_POWER.
        waitFor("key") { log().contains("input: keyevent 26") }

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "你好 scrcpy"))
        // A clipboard change on this side reaches the device as a non-paste clipboard set, with
        // the text unchanged.
        waitFor("clipboard") { log().contains("clipboard paste=false text=你好 scrcpy") }
    }

    @Test
    fun optionsPersist() {
        tap(page.requireBinding().shapeLinearLayout1) // 选择码率
        dialog().listView.performItemClick(null, 3, 3)
        tap(page.requireBinding().switch2) // screen off
        // List item 3 is stored as the first field, 3, and the screen-off switch as the last
        // field, true.
        assertEquals(RemoteScreenSettings(3, 0, 0, false, true), AppPreferences.INSTANCE.getAllSettings(activity))

        controller.pause().stop().destroy()
        // Reopening rebuilds the page, so the checks below read the values back from preferences
        // rather than from the old views.
        open()
        assertEquals("8 Mbps", page.requireBinding().textView1.text.toString())
        assertTrue(page.requireBinding().switch2.isChecked)
    }
}
