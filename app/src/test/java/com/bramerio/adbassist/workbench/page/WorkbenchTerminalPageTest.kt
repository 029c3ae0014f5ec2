/*
 * Exercises the terminal page's quick commands, which are stored in LitePal and shown in a
 * RecyclerView. The test checks 16 seeded defaults and that an empty label is refused. It then
 * adds, edits, runs and deletes a command, and runs a typed command, with output appended as "$
 * command" followed by the result. Reopening the page must not seed the defaults a second time.
 * The helpers item() and fill() lay out the list and fill the add/edit dialog.
 */
package com.bramerio.adbassist.workbench.page

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.prefs.AppPreferences
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.model.TerminalQuickCommandRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The TERMINAL page of WorkbenchActivity on the device stand-in. */
class WorkbenchTerminalPageTest : WorkbenchPageTestSupport() {
    @Test
    fun quickCommandsAreSeededOnceStoredAndRunWithTheirOutputShown() {
        var page = openPage<WorkbenchTerminalFragment>(WorkbenchPage.TERMINAL, R.id.fragmentContainer3)
        val defaults = LitePal.count(TerminalQuickCommandRecord::class.java)
        assertEquals(16, defaults)
        assertEquals(defaults, page.binding.recyclerView.adapter!!.itemCount)

        page.binding.frameLayout2.performClick() // add, without a name: refused with the message
        fill("", "uptime")
        // The empty label is rejected with a toast, and the record count below stays unchanged.
        assertEquals("快捷名称不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(defaults, LitePal.count(TerminalQuickCommandRecord::class.java))

        page.binding.frameLayout2.performClick()
        fill("屏幕尺寸2", "wm size")
        assertEquals(defaults + 1, LitePal.count(TerminalQuickCommandRecord::class.java))
        // The new entry sits at position 0. Choice 0 of the long-press menu edits it.
        item(page, 0).performLongClick() // the new one is first: edit it
        pick(0)
        fill("型号", "getprop ro.product.model")
        item(page, 0).performClick()
        waitFor("quick command output") { page.binding.textView.text.endsWith("$ getprop ro.product.model\nStandIn Phone") }

        page.binding.editText.setText("wm density")
        page.binding.frameLayout1.performClick()
        waitFor("typed command output") { page.binding.textView.text.endsWith("$ wm density\nPhysical density: 440") }

        // With the new entry at position 0, position 1 is the first default. Choice 1 deletes it.
        item(page, 1).performLongClick() // delete the first default
        pick(1)
        val kept = LitePal.order("displayOrder").find(TerminalQuickCommandRecord::class.java)
        // After that delete, the former second default follows the edited entry in display order.
        assertEquals(listOf("型号", "文件列表"), kept.take(2).map { it.label })

        page = openPage(WorkbenchPage.TERMINAL, R.id.fragmentContainer3) // once seeded, the defaults are not written again
        assertTrue(AppPreferences.INSTANCE.isTerminalQuickCommandsInitialized(RuntimeEnvironment.getApplication()))
        // One added and one deleted leaves the count at 16, the same as seeded. The matching
        // command ids in the same order show nothing was rewritten.
        assertEquals(defaults, page.binding.recyclerView.adapter!!.itemCount)
        assertEquals(kept.map { it.commandId }, LitePal.order("displayOrder").find(TerminalQuickCommandRecord::class.java).map { it.commandId })
    }

    private fun item(page: WorkbenchTerminalFragment, position: Int): View {
        // Without a measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        page.binding.recyclerView.measure(0, 0)
        page.binding.recyclerView.layout(0, 0, 1080, 2000)
        return page.binding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun fill(label: String, command: String) {
        val dialog = dialog()
        // The dialog's first two text fields take the label and then the command.
        val fields = edits(dialog.window!!.decorView)
        fields[0].setText(label)
        fields[1].setText(command)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the positive button posted before the test reads the database or the
        // toast.
        idle()
    }
}
