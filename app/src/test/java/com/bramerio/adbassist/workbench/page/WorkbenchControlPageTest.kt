/*
 * Exercises the CONTROL page in two tests. The first taps the fixed buttons and checks their
 * effects in the device's log, in its settings/system file and in toasts, including a tcpip port
 * change entered in a dialog. The second adds custom buttons through the add dialog, which are
 * stored by LitePal. It then runs one of them on the device and removes it again with a long
 * click.
 */
package com.bramerio.adbassist.workbench.page

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.model.CustomControlButton
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.nio.file.Files

/** The CONTROL page of WorkbenchActivity on the device stand-in. */
class WorkbenchControlPageTest : WorkbenchPageTestSupport() {
    private lateinit var page: WorkbenchControlFragment

    @Before
    fun open() {
        page = openPage(WorkbenchPage.CONTROL, R.id.fragmentContainer8) // the CONTROL tab, shown in its page
    }

    @Test
    fun buttonsRunOnTheDeviceAndThePageShowsTheAnswer() {
        // The wireless-debug button's label carries the port the device reports, so its text
        // appears only once the device has answered.
        waitFor("port from the device") { page.binding.btnWirelessDebug.text == "无线调试：开 ${device.port}" }

        tap(page.binding.btnHome)
        waitFor("home key in the device log") { log().contains("input: keyevent 3") }

        tap(page.binding.btnRotate) // on by default
        // settings/system holds one key=value line per setting, and setting() looks for the exact
        // line.
        waitFor("rotation off") { setting("accelerometer_rotation=0") && ShadowToast.getTextOfLatestToast() == "自动旋转已关闭" }

        // Asks the OS for a free port and closes the socket at once, so that number can be entered
        // as the new tcpip port.
        val port = ServerSocket(0).use { it.localPort }
        tap(page.binding.btnWirelessDebug)
        // The dialog's first EditText takes the port before its positive button is pressed.
        dialog().apply { edits(window!!.decorView)[0].setText("$port") }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("tcpip: answered") { page.binding.btnWirelessDebug.text == "无线调试：开 $port" }
        assertEquals("restarting in TCP mode port: $port", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun customButtonsAreAddedRunAndRemoved() {
        tap(page.binding.btnAddCustomControl)
        // A command that is only whitespace counts as empty, and nothing is stored in the
        // database.
        fill(dialog(), "半亮", " ") // no command: refused
        assertEquals("名称和命令不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, LitePal.count(CustomControlButton::class.java))

        tap(page.binding.btnAddCustomControl)
        fill(dialog(), "半亮", "settings put system screen_brightness 77")
        assertEquals(1, LitePal.count(CustomControlButton::class.java))
        // The grid's first child is a LinearLayout row whose first child is the new button.
        val button = (page.binding.gridCustomControls.getChildAt(0) as LinearLayout).getChildAt(0) as TextView
        assertEquals("半亮", button.text.toString())

        button.performClick()
        waitFor("command run") { setting("screen_brightness=77") && ShadowToast.getTextOfLatestToast() == "已执行：半亮" }

        // A long click deletes the button's record, and the grid is hidden once it has no buttons
        // left.
        button.performLongClick()
        assertEquals(0, LitePal.count(CustomControlButton::class.java))
        assertEquals(View.GONE, page.binding.gridCustomControls.visibility)
    }

    private fun fill(dialog: AlertDialog, name: String, command: String) {
        // The add dialog's first EditText is the name and its second is the command, in layout
        // order.
        val fields = edits(dialog.window!!.decorView)
        fields[0].setText(name)
        fields[1].setText(command)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Reads the device's settings file on each call, so changes made by commands are seen at once.
     */
    private fun setting(line: String) = Files.readAllLines(device.dataDir.resolve("settings/system")).contains(line)
}
