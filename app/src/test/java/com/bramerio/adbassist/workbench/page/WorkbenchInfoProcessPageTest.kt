/*
 * Two tests on WorkbenchActivity. The first opens it on the INFO section and compares the shown
 * values with getprop answers taken over the same session. The second opens the PROCESS page and
 * checks its count and memory header. It then starts a sleep process from the test, waits for it
 * to appear after a refresh, copies its pid through the row menu and kills it through the same
 * menu. The process is checked to end with a SIGTERM exit, and the list drops it after the kill.
 */
package com.bramerio.adbassist.workbench.page

import adb.parse.ProcessListItem
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ImageTextItemBinding
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.model.ProcessEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** WorkbenchActivity with its INFO and PROCESS pages on the device stand-in. */
class WorkbenchInfoProcessPageTest : WorkbenchPageTestSupport() {
    /**
     * Raises the base class's 15-second limit for each waitFor to 30 seconds.
     */
    override val timeout = 30000L

    @Test
    fun infoShowsTheDevicesValuesAndUsbList() {
        launch()
        // The INFO views are reached through the parent of one of their TextViews and bound with
        // ImageTextItemBinding.
        val root = activity.findViewById<View>(R.id.imageTextItemTextOne)!!.parent as View
        val info = ImageTextItemBinding.bind(root)
        // The load is taken as done once textEleven is empty and textTen no longer shows its dash
        // placeholder.
        waitFor("device values") { info.textEleven.text.isEmpty() && info.textTen.text != "USB 设备：-" }
        assertEquals(prop("ro.product.manufacturer") + " " + prop("ro.product.model"), info.textOne.text.toString())
        // The memory line must be two non-space values separated by " / ".
        assertTrue(info.textSeven.text.toString(), Regex("内存：\\S+ / \\S+").matches(info.textSeven.text))
        assertTrue(info.textNine.text.toString(), info.textNine.text.startsWith("电池：") && info.textNine.text != "电池：-")
    }

    @Test
    fun processesAreListedCountedKilledAndThePidCopied() {
        val page = openPage<WorkbenchProcessFragment>(WorkbenchPage.PROCESS, R.id.fragmentContainer7)
        val adapter = page.adapter
        // shapeFrame becomes enabled again once the load is done, and is then used as the refresh
        // button.
        waitFor("process list") { adapter.items.isNotEmpty() && page.binding.shapeFrame.isEnabled }
        assertEquals("全部 ${adapter.items.size}", page.binding.textFive.text.toString())
        assertTrue(page.binding.textTwo.text.startsWith("总内存 "))
        // sleep 300 lives long enough for the whole test; the finally block kills it on any
        // failure.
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
            // A Unix process ended by signal 15 (SIGTERM) reports 128 + 15 = 143, so the menu's
            // kill used that signal.
            assertEquals(128 + 15, sleeper.exitValue())
            waitFor("list refreshed") { adapter.items.none { (it as ProcessEntry).pid == pid } }
        } finally {
            sleeper.destroyForcibly()
        }
    }

    /** Clicks the process's row and then the menu item. */
    private fun menu(page: WorkbenchProcessFragment, pid: String, item: String) {
        // rows can hold entries besides ProcessItem, so the index is taken in rows, and the safe
        // cast skips the others.
        val rows = page.adapter.rows
        val index = rows.indexOfFirst { (it as? ProcessListItem.ProcessItem)?.entry?.pid == pid }
        val list = page.binding.recyclerView
        // Scrolling to the row, then idling, makes the RecyclerView create a holder for it.
        list.scrollToPosition(index)
        idle()
        (list.findViewHolderForAdapterPosition(index) as RecyclerView.ViewHolder).itemView.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        texts(dialog.window!!.decorView).first { it.text == item }.performClick()
        idle()
        // Choosing an item is expected to close the menu dialog.
        assertFalse(dialog.isShowing)
    }

    /**
     * Runs getprop on the device over the test's own session, so the expected values come from the
     * same device the page reads.
     */
    private fun prop(name: String) = session.shell("getprop $name")
}
