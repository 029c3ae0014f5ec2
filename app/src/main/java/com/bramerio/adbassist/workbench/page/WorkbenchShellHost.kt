/*
 * Base for page hosts: bind stores the activity and device session, attach moves a page container
 * into the shown frame and returns its fragment, hide sends it back hidden, and background runs
 * device work on the session's executor and reports failures through ui and toast. Until bind is
 * called, choose, ui and toast do nothing.
 */
package com.bramerio.adbassist.workbench.page

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.adb.AdbClient
import app.ui.ToastHelper
import app.ui.UiUtils

/**
 * 各页宿主逻辑的共同部分：宿主 activity 与设备会话、页面 container 的移入移出、
 * 在会话线程池里做设备工作并回到主线程。
 */
abstract class WorkbenchShellHost {
    protected var activity: FragmentActivity? = null
    protected var client: AdbClient? = null

    /** 在 onCreate 中调用：宿主 activity 与当前设备会话（可能为 null）。 */
    open fun bind(activity: FragmentActivity, client: AdbClient?) {
        this.activity = activity
        this.client = client
    }

    /** 页面显示：container 移入页面 frame，返回其中的 fragment。 */
    protected fun attach(container: ViewGroup, frame: ViewGroup): Any? {
        (container.parent as? ViewGroup)?.removeView(container)
        // The container is removed from any old parent first, since addView throws when a View
        // already has a parent.
        frame.addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.visibility = View.VISIBLE
        return activity?.supportFragmentManager?.findFragmentById(container.id)
    }

    /** 页面移除：container 隐藏着回到 home。 */
    open fun hide(container: ViewGroup, home: ViewGroup) {
        (container.parent as? ViewGroup)?.removeView(container)
        container.visibility = View.GONE
        home.addView(container)
    }

    protected fun choose(title: String, items: List<String>, action: (Int) -> Unit) {
        val ctx = activity ?: return
        UiUtils.createDialogBuilder(ctx)
            .setTitle(title)
            .setItems(items.toTypedArray()) { _, which -> action(which) }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 在会话的线程池里做设备工作，同一页面的工作逐个执行（如批量卸载）；失败时提示原因。 */
    protected fun background(work: (AdbClient) -> Unit) {
        val c = client
        if (c == null) {
            toast("设备未连接")
            return
        }
        val queued = c.executeTask {
            try {
                // Locking on this host runs one page's tasks one at a time, even on a multi-thread
                // pool.
                synchronized(this) { work(c) }
            } catch (t: Throwable) {
                // A null message falls back to the class name, e.g. "执行失败：IOException".
                ui { toast("执行失败：" + (t.message ?: t.javaClass.simpleName)) }
            }
        }
        if (!queued) toast("ADB会话已释放")
    }

    protected fun ui(block: () -> Unit) {
        activity?.runOnUiThread(block)
    }

    protected open fun toast(text: String) {
        // Blank text is dropped and other text is trimmed.
        activity?.let { if (text.isNotBlank()) ToastHelper.showToast(it, text.trim()) }
    }
}
