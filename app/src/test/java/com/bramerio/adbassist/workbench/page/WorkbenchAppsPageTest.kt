/*
 * Opens the APPS page and checks it against the device's package list in the packages file of its
 * data dir. It covers filtering by text and by the type chosen from negativeButton's dialog, the
 * per-app actions picked by index from a row's dialog, and multi-select uninstall. Each effect is
 * observed in the adapter's items, the device's packages or log file, or the latest toast. Most
 * steps wait with waitFor, since the page runs the commands off the main thread.
 */
package com.bramerio.adbassist.workbench.page

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.model.AppEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files

/** The APPS page of WorkbenchActivity on the device stand-in, whose pm and am change its package list and log. */
class WorkbenchAppsPageTest : WorkbenchPageTestSupport() {
    /**
     * Raises the base class's 15-second limit for each waitFor to 30 seconds.
     */
    override val timeout = 30000L
    private lateinit var page: WorkbenchAppsFragment

    @Before
    fun open() {
        page = openPage(WorkbenchPage.APPS, R.id.fragmentContainer4)
    }

    @Test
    fun appsAreListedFilteredAndChangedOnTheDevice() {
        // Both sides are sorted, so only the set of package names has to match, not its order.
        waitFor("the device's packages") { shown() == packages() }
        // The filter is expected to match regardless of case, leaving one package for "NOTES".
        page.binding.inputField.setText("NOTES")
        assertEquals(listOf("com.example.notes"), shown())
        // The text filter is cleared first, so the type chosen next decides the list alone.
        page.binding.inputField.setText("")
        page.binding.negativeButton.performClick()
        pick(1) // 用户
        // Only the three user packages remain; system ones such as com.android.settings are gone.
        assertEquals(listOf("com.example.notes", "com.example.player", "com.example.weather"), shown())

        act("com.example.notes", 0) // 启动
        waitFor("launched") { log().contains("pkg=com.example.notes}") }
        act("com.example.notes", 1) // 应用信息
        // The info dialog's message is filled in later, so the wait reads it through findViewById
        // and treats a missing view or text as not yet done.
        waitFor("info") { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text?.contains("安装路径：/data/app/com.example.notes/base.apk") == true }
        act("com.example.notes", 2) // 强行停止
        waitFor("stopped") { log().contains("Force stopping com.example.notes appid=10000 user=0: from pid") }
        act("com.example.notes", 3) // 清除数据, confirmed
        confirm()
        waitFor("cleared") { log().contains("Force stopping com.example.notes appid=10000 user=0: clear data") }
        act("com.example.notes", 4) // 停用: the list follows the device
        // Waits for both the list entry's enabled flag and the toast quoting the device's answer.
        waitFor("disabled") { entry("com.example.notes")?.enabled == false && ShadowToast.getTextOfLatestToast() == "Package com.example.notes new state: disabled-user" }

        page.binding.negativeButton.performClick()
        pick(0) // 全部
        page.binding.neutralButton.performClick() // multi-select
        // In multi-select mode, a system app's row is refused with a toast and is not counted; the
        // title later shows 2 selected.
        row("com.android.settings").performClick() // a system app: refused
        assertEquals("只能多选用户应用", ShadowToast.getTextOfLatestToast())
        row("com.example.notes").performClick()
        row("com.example.player").performClick()
        assertEquals("已选 2 个应用", page.binding.titleText.text.toString())
        page.binding.actionButton.performClick()
        pick(3) // 卸载
        confirm()
        // Waits until both packages are gone from the device's file and the list again equals that
        // file.
        waitFor("uninstalled") { "com.example.notes" !in packages() && "com.example.player" !in packages() && shown() == packages() }
        // The action is expected to end multi-select mode; the system app remains listed.
        assertFalse(page.adapter.selectionMode)
        assertTrue("com.android.settings" in shown())
    }

    private fun shown() = page.adapter.items.map { (it as AppEntry).packageName }.sorted()

    private fun entry(name: String) = page.adapter.items.map { it as AppEntry }.firstOrNull { it.packageName == name }

    /**
     * Each line of the packages file begins with the package name, followed by a space.
     */
    private fun packages() = Files.readAllLines(device.dataDir.resolve("packages")).map { it.split(" ")[0] }.sorted()

    private fun row(name: String): View {
        val list = page.binding.listView
        // Measuring and laying out the list with a 5000-pixel height makes the RecyclerView create
        // holders for the rows; a position without a holder, or a name not found (index -1), fails
        // at !!.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(page.adapter.items.indexOfFirst { (it as AppEntry).packageName == name })!!.itemView
    }

    private fun act(name: String, which: Int) {
        // The row's click opens the action dialog, whose entry at index which is then picked.
        row(name).performClick()
        pick(which)
    }

    private fun confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }
}
