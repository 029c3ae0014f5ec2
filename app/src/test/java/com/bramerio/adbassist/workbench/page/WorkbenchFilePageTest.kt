/*
 * Drives the FILES page, whose two panes are rvRemoteFiles and rvLocalFiles. The remote pane lists
 * the device's /sdcard, backed by fs/sdcard in the device's data dir. The local pane lists
 * Robolectric's external storage directory. Tests act through toolbar taps, long-click menus and
 * name dialogs, then check both the adapters and the real files on each side. open() is kept out
 * of @Before so a test can first set up files and the all-files access app op. Copies are compared
 * byte for byte, and a large pull is cancelled from its progress dialog.
 */
package com.bramerio.adbassist.workbench.page

import android.app.AppOpsManager
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppPreferences
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import com.bramerio.adbassist.model.FileEntry
import local.files.FileSortOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import kotlin.random.Random

/** The FILES page of WorkbenchActivity on the device stand-in and Robolectric's local storage. */
class WorkbenchFilePageTest : WorkbenchPageTestSupport() {
    private lateinit var page: WorkbenchFileFragment
    private lateinit var sdcard: File

    @Before
    fun storage() {
        // mkdirs makes sure the directory the local pane lists exists before any file is written
        // into it.
        sdcard = Environment.getExternalStorageDirectory().apply { mkdirs() }
    }

    private fun open() {
        page = openPage(WorkbenchPage.FILES, R.id.fragmentContainer6)
    }

    @Test
    fun devicePaneBrowsesAndChangesTheDevice() {
        open()
        waitFor("device listing") { names(page.binding.rvRemoteFiles).contains("Download") }
        row(page.binding.rvRemoteFiles, "Download").performClick()
        // textOne shows the current path of the active pane.
        waitFor("into Download") { page.binding.textOne.text.toString() == "/sdcard/Download" }
        tap(page.binding.frameOne) // up
        waitFor("back up") { page.binding.textOne.text.toString() == "/sdcard" }
        // The folder is made on the device side behind the page's back, so only the refresh can
        // bring it into the list.
        Files.createDirectory(device.dataDir.resolve("fs/sdcard/made-on-device"))
        tap(page.binding.frameFour) // refresh
        waitFor("refreshed") { names(page.binding.rvRemoteFiles).contains("made-on-device") }

        tap(page.binding.btnActiveNewFolder)
        enter("docs")
        waitFor("folder made") { names(page.binding.rvRemoteFiles).contains("docs") }
        // A folder made from the page appears under fs/sdcard in the device's data dir.
        assertTrue(Files.isDirectory(device.dataDir.resolve("fs/sdcard/docs")))
        tap(page.binding.btnActiveNewFolder)
        enter("docs") // exists: refused
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "同名项目已存在" }

        // A long click opens the item's menu dialog, and menu() clicks the entry with the given
        // label.
        row(page.binding.rvRemoteFiles, "docs").performLongClick()
        menu("重命名")
        enter("notes")
        waitFor("renamed") { names(page.binding.rvRemoteFiles).contains("notes") }
        assertTrue(Files.isDirectory(device.dataDir.resolve("fs/sdcard/notes")))
        row(page.binding.rvRemoteFiles, "notes").performLongClick()
        menu("删除")
        // Deleting asks for confirmation first.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { !names(page.binding.rvRemoteFiles).contains("notes") }
        assertFalse(Files.exists(device.dataDir.resolve("fs/sdcard/notes")))
    }

    @Test
    fun localPaneAsksForAccessThenListsCreatesAndSorts() {
        File(sdcard, "a.txt").writeText("a")
        File(sdcard, "b.txt").writeText("b")
        // Access is denied before the page opens, so the page shows its prompt instead of a
        // listing.
        storageAccess(AppOpsManager.MODE_IGNORED)
        open()
        assertEquals(View.VISIBLE, page.binding.textTwo.visibility) // no access yet: the prompt
        assertEquals("授予所有文件访问权限", page.binding.textTwo.text.toString())
        storageAccess(AppOpsManager.MODE_ALLOWED)
        // Access is granted before the tap, so the tap is expected to re-check it and list the
        // directory.
        tap(page.binding.textTwo)
        waitFor("local listing") { names(page.binding.rvLocalFiles).containsAll(listOf("a.txt", "b.txt")) }
        // Compared with the canonical path, since the page shows the resolved local path.
        assertEquals(sdcard.canonicalPath, page.binding.textOne.text.toString())
        tap(page.binding.textSix) // the device side, then back: the toolbar acts on the side shown
        waitFor("device side") { page.binding.textOne.text.toString() == "/sdcard" }
        tap(page.binding.textFour)
        // textFour brings the local pane back; no wait is needed, because its path comes from
        // local storage.
        assertEquals(sdcard.canonicalPath, page.binding.textOne.text.toString())

        // The toolbar acts on the local pane here, so the new file is checked against the local
        // directory.
        tap(page.binding.btnActiveNewFile)
        enter("a.txt") // exists: refused with LocalFileManager's message
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "同名项目已存在" }
        tap(page.binding.btnActiveNewFolder)
        enter("sub")
        waitFor("folder made") { names(page.binding.rvLocalFiles).contains("sub") && File(sdcard, "sub").isDirectory }

        tap(page.binding.frameThree) // local sort
        // The sort dialog's positions follow FileSortOrder's ordinals; NAME_DESC should list b.txt
        // before a.txt. Only the .txt names are compared, since "sub" is also listed.
        dialog().listView.performItemClick(null, FileSortOrder.NAME_DESC.ordinal, 0L)
        waitFor("sorted") { names(page.binding.rvLocalFiles).filter { it.endsWith(".txt") } == listOf("b.txt", "a.txt") }
        // The chosen order is also stored in AppPreferences.
        assertEquals(FileSortOrder.NAME_DESC, AppPreferences.INSTANCE.getLocalFileSortOrder(page.requireContext()))
    }

    @Test
    fun copiesTransferTheBytesBothWaysAndCancelStops() {
        // Random contents make any dropped, repeated or shifted chunk fail the byte comparison.
        val down = Random.nextBytes(300_000)
        Files.write(device.dataDir.resolve("fs/sdcard/down.bin"), down)
        val up = Random.nextBytes(200_000)
        File(sdcard, "up.bin").writeBytes(up)
        // 48 shl 20 is 50,331,648 zero bytes, large enough that the copy is still running when
        // cancel is clicked.
        Files.write(device.dataDir.resolve("fs/sdcard/huge.bin"), ByteArray(48 shl 20))
        storageAccess(AppOpsManager.MODE_ALLOWED)
        open()
        waitFor("both listings") { names(page.binding.rvRemoteFiles).contains("down.bin") && names(page.binding.rvLocalFiles).contains("up.bin") }

        row(page.binding.rvRemoteFiles, "down.bin").performLongClick()
        // On a device row, the → entry pulls the file into the local directory; on a local row, ←
        // pushes it to the device.
        menu("复制 →")
        waitFor("pulled") { ShadowToast.getTextOfLatestToast() == "已复制：down.bin" }
        assertArrayEquals(down, File(sdcard, "down.bin").readBytes())

        row(page.binding.rvLocalFiles, "up.bin").performLongClick()
        menu("复制 ←")
        waitFor("pushed") { ShadowToast.getTextOfLatestToast() == "已复制：up.bin" }
        assertArrayEquals(up, Files.readAllBytes(device.dataDir.resolve("fs/sdcard/up.bin")))

        row(page.binding.rvRemoteFiles, "huge.bin").performLongClick()
        menu("复制 →")
        // Read at once, without idling, to catch the progress dialog while the pull is still
        // running.
        val progress = ShadowDialog.getLatestDialog() as AlertDialog
        texts(progress.window!!.decorView).first { it.text.toString() == "取消" }.performClick()
        waitFor("cancelled") { ShadowToast.getTextOfLatestToast() == "任务已取消" }
        // After a cancel, no partial file may be left locally and the progress dialog must be
        // closed.
        assertFalse(File(sdcard, "huge.bin").exists())
        assertFalse(progress.isShowing)
    }

    /** All-files access (API 30+) is an app op. */
    private fun storageAccess(mode: Int) {
        val app = RuntimeEnvironment.getApplication()
        // Sets the mode of the all-files app op for this app's uid and package, which is what the
        // page checks for access.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)
    }

    /**
     * Chooses the adapter by the identity of the list, so names() reads the pane that is passed
     * in.
     */
    private fun names(list: RecyclerView) = (if (list === page.binding.rvRemoteFiles) page.remoteAdapter else page.localAdapter).items.map { (it as FileEntry).name }

    private fun row(list: RecyclerView, name: String): View {
        idle()
        // Measures with an exact width and a height of at most 4000, then lays out, so holders
        // exist for the rows; a missing name gives index -1 and fails at !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(names(list).indexOf(name))!!.itemView
    }

    private fun menu(label: String) = texts(dialog().window!!.decorView).first { it.text.toString() == label }.performClick()

    private fun enter(text: String) {
        val dialog = dialog()
        // The name dialog's first EditText takes the text.
        edits(dialog.window!!.decorView)[0].setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }
}
