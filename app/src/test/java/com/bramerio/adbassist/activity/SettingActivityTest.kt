/*
 * Drives SettingActivity under Robolectric with one test. It clicks the setting rows, picks
 * entries in the list dialogs they open and answers the folder picker's intents, checking
 * AppPreferences after each step. It then opens a second activity to see that every value was read
 * back from storage and shown. Each open() records its controller so tearDown can take every
 * activity built through pause, stop and destroy. The helpers find views, drain the main looper
 * and click labelled items in the latest showing dialog.
 */
package com.bramerio.adbassist.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.bramerio.adbassist.R
import app.prefs.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Each settings row changes and keeps its value; the folder picker's answer is stored. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private val prefs = AppPreferences.INSTANCE
    /**
     * Holds every activity that open() builds, since the test opens two and both must be closed in
     * tearDown.
     */
    private val controllers = mutableListOf<ActivityController<SettingActivity>>()

    @After
    fun tearDown() {
        // setup() leaves each activity resumed, so the lifecycle is unwound in reverse: pause,
        // then stop, then destroy.
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * setup() runs the activity through create, start and resume, so its rows are bound and
     * clickable on return.
     */
    private fun open(): SettingActivity =
        Robolectric.buildActivity(SettingActivity::class.java).also { controllers += it }.setup().get()

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun text(activity: Activity, id: Int) = activity.view<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A dismissed dialog yields null here, so the cast in clickItem fails instead of clicking a
     * list that is gone.
     */
    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun clickItem(label: String) {
        val list = (latestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Matches on the adapter item's toString(); first() throws if no item has that label,
        // which fails the test.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        shadowOf(list).performItemClick(index)
        // Runs the work the click posted, so the preference write and the row's new label are done
        // before any assertion.
        idle()
    }

    @Test
    fun rowsChangeAndKeepTheirValuesAndThePickedFolderIsStored() {
        val first = open()
        first.view<View>(R.id.row1).performClick()
        first.view<View>(R.id.row2).performClick()
        // One click on each of the two rows is expected to leave its preference false.
        assertFalse(prefs.isPairingNotificationEnabled(first))
        assertFalse(prefs.isDeleteRemoteApkAfterInstall(first))

        first.view<View>(R.id.row3).performClick()
        clickItem("日志")
        assertEquals("LOGS", prefs.getDefaultWorkbenchSection(first))

        // The folder picker: a cancelled pick stores nothing, a picked tree is stored with its name.
        first.view<View>(R.id.row4).performClick()
        // Robolectric records the picker launch instead of showing it; receiveResult hands the
        // answer back to the activity under the same request.
        var pick = shadowOf(first).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        shadowOf(first).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertEquals("", prefs.getFileTreeUri(first))
        first.view<View>(R.id.row5).performClick()
        pick = shadowOf(first).nextStartedActivityForResult
        // The tree's document id decodes to primary:Pictures/ADB, and the row is expected to show
        // only the part after the colon, Pictures/ADB.
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures%2FADB")
        shadowOf(first).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals(tree.toString(), prefs.getScreenshotTreeUri(first))

        // A fresh activity has only the stored preferences to go on, so these checks prove the
        // values were persisted rather than held in the first activity.
        val again = open()
        assertFalse(again.view<CompoundButton>(R.id.switchOne).isChecked)
        assertFalse(again.view<CompoundButton>(R.id.switchTwo).isChecked)
        assertEquals("日志", text(again, R.id.valueText))
        // The cancelled pick stored nothing, so this row keeps its unset label.
        assertEquals("未设置", text(again, R.id.labelText))
        assertEquals("Pictures/ADB", text(again, R.id.hintText))

        // A set folder offers to clear it.
        again.view<View>(R.id.row5).performClick()
        // With a folder already stored, clicking the row opens a list with this entry instead of
        // starting the picker.
        clickItem("清除")
        assertEquals("", prefs.getScreenshotTreeUri(again))
        assertEquals("未设置", text(again, R.id.hintText))
    }
}
