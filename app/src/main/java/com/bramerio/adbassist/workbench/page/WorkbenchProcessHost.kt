/*
 * Loads device processes through a lazily created SnapshotLoader into a single ProcessListAdapter
 * and handles ProcessListener callbacks. A click opens the page's process menu, an action runs
 * kill through the client's task queue, and onSearch copies the given text to the clipboard as a
 * PID. onClose serves as the refresh routine: show and every finished kill call it to reload the
 * list, the counts and the memory totals.
 */
package com.bramerio.adbassist.workbench.page

import adb.parse.AdbOutputParser
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.adb.AdbClient
import app.ui2.ProcessListener
import app.workbench.CallResult
import app.workbench.CompleteProcesses
import app.workbench.SnapshotLoader
import com.bramerio.adbassist.model.ProcessEntry
import v3.ProcessListAdapter

/**
 * 进程页的宿主逻辑，WorkbenchActivity 把 ProcessListener 交给它：进程列表来自 SnapshotLoader.requestProcesses，
 * 终止（-15）与强制终止（-9）经 shell 的 kill 执行，PID 复制到剪贴板。
 */
class WorkbenchProcessHost : WorkbenchShellHost(), ProcessListener {
    private var loader: Lazy<SnapshotLoader?> = lazyOf(null)
    private var page: WorkbenchProcessFragment? = null
    /**
     * The adapter lives as long as the host, so each show hands the page the same instance, which
     * keeps the last list until a refresh replaces it.
     */
    private val adapter = ProcessListAdapter(emptyList())

    /** 在 onCreate 中调用：宿主 activity、设备会话与数据加载器（首次使用时才创建）。 */
    fun bind(activity: FragmentActivity, client: AdbClient?, loader: Lazy<SnapshotLoader?>) {
        bind(activity, client)
        this.loader = loader
    }

    /** 进程页显示：fragment 所在的 container 移入页面 frame，读取进程列表。 */
    fun show(container: ViewGroup, frame: ViewGroup) {
        page = attach(container, frame) as? WorkbenchProcessFragment
        page?.setProcessAdapter(adapter)
        onClose()
    }

    override fun onProcessClick(process: ProcessEntry) {
        page?.showProcessMenu(process)
    }

    /** action 是 kill 的信号参数："-15" 终止，"-9" 强制终止；完成后刷新列表。 */
    override fun onProcessAction(process: ProcessEntry, action: String) {
        val c = client
        if (c == null) {
            toast("设备未连接")
            return
        }
        // executeTask returning false means the task was not queued, and that is reported as a
        // released session.
        val queued = c.executeTask {
            val out = try {
                // A thrown error becomes the toast text; blank output is replaced by a success
                // message naming the process.
                c.shell("kill $action ${process.pid}")
            } catch (t: Throwable) {
                "执行失败：" + (t.message ?: t.javaClass.simpleName)
            }
            // The shell call runs off the main thread, so the toast and the refresh go back
            // through runOnUiThread, and nothing happens if no activity is bound.
            activity?.runOnUiThread {
                toast(out.ifBlank { "已结束进程 ${process.name}（${process.pid}）" })
                onClose()
            }
        }
        if (!queued) toast("ADB会话已释放")
    }

    /** 复制 PID。 */
    override fun onSearch(text: String) {
        val ctx = activity ?: return
        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("PID", text))
        toast("已复制 PID：$text")
    }

    /** 刷新进程列表、计数和内存。 */
    override fun onClose() {
        val l = loader.value
        if (l == null) {
            toast("设备未连接")
            return
        }
        page?.setLoading(true)
        l.requestProcesses { result ->
            page?.setLoading(false)
            when (result) {
                is CallResult.Success -> {
                    val data = result.value as CompleteProcesses
                    adapter.updateItems(data.processes)
                    page?.updateCounts(data.processes)
                    page?.setStorageInfo("总内存 " + AdbOutputParser.formatBytes(data.memoryTotalKb), "可用 " + AdbOutputParser.formatBytes(data.memoryAvailableKb))
                }
                is CallResult.Failure -> toast("读取进程失败：" + (result.error.message ?: result.error.javaClass.simpleName))
            }
        }
    }
}
