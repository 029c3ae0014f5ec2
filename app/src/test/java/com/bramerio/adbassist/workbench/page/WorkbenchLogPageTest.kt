/*
 * Streams the device's log file into the LOGS page. onDevice runs the device's own bin commands,
 * which add lines to that log, and rows() reads the messages the adapter holds. poll is overridden
 * to advance the looper clock, so the page's timed buffer reads run inside waitFor. The tests
 * cover filtering, holding lines while paused, showing them on resume, clearing, and saving the
 * stream to Downloads through MediaStore.
 */
package com.bramerio.adbassist.workbench.page

import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.time.Duration
import java.nio.file.StandardOpenOption

/** The LOGS page of WorkbenchActivity streaming the device stand-in's log. */
class WorkbenchLogPageTest : WorkbenchPageTestSupport() {
    private lateinit var page: WorkbenchLogFragment

    @Before
    fun open() {
        page = openPage(WorkbenchPage.LOGS, R.id.fragmentContainer5)
    }

    /** Runs one of the device's own commands on it, as something on the device would. */
    private fun onDevice(vararg command: String) {
        // The first word names a program in the device's bin directory; the remaining words are
        // passed to it as arguments.
        val args = listOf(device.dataDir.resolve("bin").resolve(command[0]).toString()) + command.drop(1)
        // STANDIN_DATA is set to the device's data dir for the child process.
        val process = ProcessBuilder(args).apply { environment()["STANDIN_DATA"] = device.dataDir.toString() }
            .redirectErrorStream(true).start()
        // Stderr is merged into stdout and the output is read fully before waiting, so a full pipe
        // cannot block the child.
        process.inputStream.readBytes()
        assertEquals(0, process.waitFor())
    }

    @Test
    fun deviceLogStreamsInIsFilteredAndHeldWhilePaused() {
        // Appended before the stream starts, so the page meets a line that is not in threadtime
        // format.
        Files.write(device.dataDir.resolve("log"), "not a threadtime line\n".toByteArray(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
        tap(page.binding.shapeFrame) // start
        // The content description names the next action, so it flips with each tap.
        assertEquals("暂停日志", page.binding.shapeFrame.contentDescription)
        onDevice("input", "keyevent", "3")
        onDevice("settings", "put", "system", "screen_brightness", "40")
        // rows() holds only the message part of each line, so whole messages are compared.
        waitFor("both commands listed") { rows().contains("keyevent 3") && rows().contains("put system screen_brightness 40") }
        assertTrue(rows().any { "not a threadtime line" in it }) // kept, as a row or a continuation

        page.binding.editText.setText("KEYEVENT")
        assertEquals(listOf("keyevent 3"), rows())

        tap(page.binding.shapeFrame) // pause
        assertEquals("继续日志", page.binding.shapeFrame.contentDescription)
        onDevice("input", "keyevent", "4")
        // Reading the file proves the command ran, so the check below really tests that the paused
        // page held the line.
        waitFor("keyevent 4 read from the device") { log().contains("keyevent 4") }
        Thread.sleep(600)
        // The sleep lets the reader pick the line up, and one second of looper time runs the
        // page's buffer reads; the list must still be unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("keyevent 3"), rows())

        tap(page.binding.shapeFrame) // resume: what came in while paused is shown
        // Both lines match the KEYEVENT filter still set, in the order they came.
        waitFor("keyevent 4 listed after resume") { rows() == listOf("keyevent 3", "keyevent 4") }

        tap(page.binding.shapeTwo) // clear
        assertEquals(emptyList<String>(), rows())
    }

    @Test
    fun savingWritesTheStreamedLinesToDownloads() {
        tap(page.binding.shapeFrame)
        // textTwo shows the name the save will use, with the date and time in it.
        val name = page.binding.textTwo.text.toString()
        assertTrue(name, name.matches(Regex("logcat-\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.txt")))
        tap(page.binding.shapeSeven) // save on
        assertEquals("日志保存到 Download/AdbAssist/$name", ShadowToast.getTextOfLatestToast())
        onDevice("input", "keyevent", "26")
        waitFor("line listed") { rows().contains("keyevent 26") }
        tap(page.binding.shapeSeven) // save off
        assertEquals("日志已保存：Download/AdbAssist/$name", ShadowToast.getTextOfLatestToast())

        val resolver = activity.contentResolver
        // Looks the saved file up in MediaStore's Downloads by display name and builds its content
        // URI from the _ID.
        val uri = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns._ID), "_display_name = ?", arrayOf(name), null)!!.use {
            assertTrue(it.moveToFirst())
            android.content.ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, it.getLong(0))
        }
        val saved = resolver.openInputStream(uri)!!.use { String(it.readBytes()) }
        // Each saved line is in threadtime form: date, time, pid, tid, level, tag and message.
        assertTrue(saved, Regex("\\d{2}-\\d{2} [\\d:.]+ +\\d+ +\\d+ I input: keyevent 26\n").containsMatchIn(saved))
    }

    private fun rows(): List<String> {
        val list = page.binding.recyclerView
        val adapter = page.adapter
        // Binds a fresh holder for each position instead of reading laid-out views, so every row
        // is read whatever the screen holds.
        return (0 until adapter.itemCount).map {
            val holder = adapter.onCreateViewHolder(list, 0)
            adapter.onBindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.log_message)!!.text.toString()
        }
    }

    override fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) // the page polls the buffer
}
