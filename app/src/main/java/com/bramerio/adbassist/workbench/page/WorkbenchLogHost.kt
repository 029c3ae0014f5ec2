/*
 * Reads a long-running `logcat -v threadtime` shell stream on its own thread and appends every
 * line to a single LogBuffer2, tagged with the logcat buffer it belongs to. While the page is
 * shown, a main-thread Runnable drains new entries into it every 250 ms. onPlay acts on the
 * current StreamState and then advances it through LogGrouper.nextState. Pausing, filtering,
 * clearing and saving to a file all operate on the shared buffer. stream and destroyed are
 * volatile because both the reader thread and the main thread access them, and ON_DESTROY stops
 * polling, closes the stream and closes the file.
 */
package com.bramerio.adbassist.workbench.page

import adb.AdbStream
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.adb.AdbClient
import app.adb.SessionManager
import app.logcat.LogBuffer2
import app.logcat.LogEntry
import app.logcat.LogFileFactory
import app.logcat.LogFileNames
import app.logcat.LogFileWriter
import app.logcat.LogFilter
import app.logcat.LogGrouper
import app.logcat.StreamState
import app.ui2.ScreenCallbacks
import app.workbench.CallResult
import app.workbench.CompleteProcesses
import com.bramerio.adbassist.model.ProcessEntry
import kotlin.concurrent.thread

/**
 * 日志页的宿主逻辑，WorkbenchActivity 把 ScreenCallbacks 交给它：设备上长驻的 `logcat -v threadtime`
 * 逐行进 LogBuffer2，页面显示时定时取出新条目；暂停、过滤、清空与保存都作用在这个缓冲上。
 */
class WorkbenchLogHost : WorkbenchShellHost(), ScreenCallbacks {
    private var page: WorkbenchLogFragment? = null
    private val buffer = LogBuffer2(0, 1, null)
    /**
     * Written only on the main thread, by onPlay and by the reader thread's final post through
     * handler.
     */
    private var state = StreamState.IDLE
    /**
     * The reader thread sets this after opening the stream, and closeStream clears it, so a null
     * here when reading ends means the close was requested.
     */
    @Volatile private var stream: AdbStream? = null
    @Volatile private var destroyed = false
    private var file: LogFileWriter? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Skips empty batches and reposts itself every 250 ms until show, hide or ON_DESTROY removes
     * it.
     */
    private val poll = object : Runnable {
        override fun run() {
            @Suppress("UNCHECKED_CAST")
            val batch = buffer.drainRecent() as List<LogEntry>
            if (batch.isNotEmpty()) page?.keepScrollPosition(batch)
            handler.postDelayed(this, 250)
        }
    }

    /** 在 onCreate 中调用：宿主 activity 与当前设备会话（可能为 null）；activity 销毁时停止日志流并关闭文件。 */
    override fun bind(activity: FragmentActivity, client: AdbClient?) {
        super.bind(activity, client)
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroyed = true
                handler.removeCallbacks(poll)
                closeStream()
                // The writer is detached from the buffer before the file is closed, so appends
                // still arriving from the reader thread no longer go to it.
                buffer.setWriter(null)
                file?.close()
                file = null
            }
        })
    }

    /** 日志页显示：container 移入页面 frame，列表按当前过滤重建，开始定时取新条目。 */
    fun show(container: ViewGroup, frame: ViewGroup) {
        page = attach(container, frame) as? WorkbenchLogFragment
        page?.updatePlayState(state)
        @Suppress("UNCHECKED_CAST")
        page?.setEntries(buffer.filteredEntries as List<LogEntry>)
        // Removing first prevents a repeated show from starting a second polling loop.
        handler.removeCallbacks(poll)
        handler.post(poll)
    }

    /** 日志页移除：停止取条目（日志流照常读入缓冲），container 隐藏着回到 home。 */
    override fun hide(container: ViewGroup, home: ViewGroup) {
        handler.removeCallbacks(poll)
        super.hide(container, home)
    }

    override fun getStreamState(): StreamState = state

    /** 播放键：未开始时打开日志流，运行中暂停，暂停时继续并补上暂停期间的日志。 */
    override fun onPlay() {
        when (state) {
            // When start fails because there is no client, this returns before the state advances,
            // so the button stays idle.
            StreamState.IDLE -> if (!start()) return
            StreamState.RUNNING -> buffer.setPaused(true)
            StreamState.PAUSED -> {
                buffer.setPaused(false)
                @Suppress("UNCHECKED_CAST")
                page?.setEntries(buffer.filteredEntries as List<LogEntry>)
            }
        }
        state = LogGrouper.nextState(state)
        page?.updatePlayState(state)
    }

    /** 清空：页面已清空列表，这里清空缓冲。 */
    override fun onClearLog() = buffer.clear()

    override fun onFilterChanged(filter: LogFilter) {
        buffer.setFilter(filter)
        @Suppress("UNCHECKED_CAST")
        page?.setEntries(buffer.filteredEntries as List<LogEntry>)
    }

    /** 选择应用：从进程快照取应用进程分组交给页面，再让页面打开选择框。 */
    override fun onLoadSources(callback: Function0<*>) {
        val ctx = activity
        val c = client
        if (ctx == null || c == null) {
            toast("设备未连接")
            callback.invoke()
            return
        }
        val intent = ctx.intent
        val host = intent.getStringExtra("extra_host").orEmpty()
        // The session key comes from the intent extras, e.g. USB host h gives "usb:h", and
        // wireless host h on port 5555 gives "wireless:h:5555"; a missing port becomes 0.
        val key = if (intent.getStringExtra("extra_connection_type") == "USB") "usb:$host" else "wireless:$host:${intent.getIntExtra("extra_port", 0)}"
        SessionManager.INSTANCE.getDeviceClient(ctx, c, key).requestProcesses { result: Any? ->
            if (result is CallResult.Success) {
                @Suppress("UNCHECKED_CAST")
                page?.setSources(LogGrouper.groupProcesses((result.value as CompleteProcesses).processes as List<ProcessEntry>))
            } else {
                toast("读取进程失败：" + ((result as? CallResult.Failure)?.error?.message ?: ""))
            }
            // The callback runs on success, on failure and on the not-connected path, so the
            // caller is notified every time.
            callback.invoke()
            Unit
        }
    }

    /** 保存开关：打开时新建日志文件，之后通过过滤的日志写入其中；关闭时关闭文件并换一个新文件名。 */
    override fun onSaveChanged(enabled: Boolean, fileName: String) {
        val ctx = activity ?: return
        if (enabled) {
            val writer = try {
                // If creating the file throws, the page switch is turned back off and no writer is
                // attached.
                LogFileFactory(ctx).createLogFile(fileName)
            } catch (e: Exception) {
                page?.setActiveFile(false, fileName)
                toast("无法保存日志：" + (e.message ?: e.javaClass.simpleName))
                return
            }
            file = writer
            buffer.setWriter(writer.writer)
            toast("日志保存到 ${writer.displayPath}")
        } else {
            // Turning saving off while no file is open does nothing.
            val writer = file ?: return
            file = null
            buffer.setWriter(null)
            writer.close()
            page?.setActiveFile(false, LogFileNames.`buildFileName$default`(null, null, 3, null))
            toast("日志已保存：${writer.displayPath}")
        }
    }

    /** 在单独的线程里读 logcat，直到流结束或被关闭；结束后回到未开始状态。 */
    private fun start(): Boolean {
        val c = client
        if (c == null) {
            toast("设备未连接")
            return false
        }
        // Clears any pause left from an earlier stream so the new stream starts unpaused.
        buffer.setPaused(false)
        thread(name = "logcat") {
            var error: Throwable? = null
            try {
                val s = c.openStream("shell:logcat -v threadtime")
                stream = s
                // Handles a destroy that happened while openStream was blocking: ON_DESTROY found
                // no stream to close, so this thread closes it itself and the read that follows
                // fails or ends.
                if (destroyed) closeStream()
                s.openInputStream().bufferedReader(Charsets.UTF_8).use { reader ->
                    var name = "main"
                    while (true) {
                        // Trailing "\r" is stripped from CRLF output, and a null from readLine
                        // ends the loop.
                        val line = reader.readLine()?.removeSuffix("\r") ?: break
                        // logcat 以 "--------- beginning of <缓冲区>" 标明之后各行所属的缓冲区
                        BEGINNING.matchEntire(line)?.let { name = it.groupValues[1] }
                        buffer.append(line, name)
                    }
                }
            } catch (t: Throwable) {
                error = t
            }
            // closed is true when closeStream already cleared the field, so a deliberate stop
            // produces no disconnect toast.
            val closed = stream == null
            stream = null
            // State and page updates are posted to the main looper because this code runs on the
            // reader thread.
            handler.post {
                state = StreamState.IDLE
                page?.updatePlayState(state)
                if (error != null && !closed) toast("日志流已断开：" + (error.message ?: error.javaClass.simpleName))
            }
        }
        return true
    }

    private fun closeStream() {
        val s = stream ?: return
        // Clearing the field before close makes a second call a no-op and tells the reader thread
        // that the stop was deliberate.
        stream = null
        try { s.close() } catch (ignored: Exception) { }
    }

    private companion object {
        /**
         * Matches e.g. "--------- beginning of crash" and captures "crash".
         */
        val BEGINNING = Regex("^-+ beginning of (\\S+)$")
    }
}
