/*
 * Keeps the full app list read from the device and derives what the apps page shows. Every query
 * or filter change re-runs showFiltered over the kept list without touching the device. Refresh
 * goes through a loader that is created once per host and keyed by deviceKey. Device actions go
 * through exec, which toasts the shell reply; for actions flagged as changing an app, it also
 * invalidates that package in the loader and then refreshes.
 */
package com.bramerio.adbassist.workbench.page

import android.view.ViewGroup
import app.adb.SessionManager
import app.ui.UiUtils
import app.ui2.AppActionListener
import app.workbench.CallResult
import app.workbench.CompleteApps
import app.workbench.SnapshotLoader
import com.bramerio.adbassist.model.AppEntry

/**
 * 应用页的宿主逻辑，WorkbenchActivity 把 AppActionListener 交给它：列表来自 SnapshotLoader
 * （先给缓存，再按 revision 向设备确认），每个操作是设备上的一条 shell 命令；
 * 改变了应用的操作之后经 invalidatePackages 让代理的缓存失效，再重新读取列表。
 */
class WorkbenchAppsHost : WorkbenchShellHost(), AppActionListener {
    private var page: WorkbenchAppsFragment? = null
    private var loader: SnapshotLoader? = null
    private var apps: List<AppEntry> = emptyList()
    private var query = ""
    /**
     * Holds one of the fragment's FILTERS labels; showFiltered compares against those exact
     * strings.
     */
    private var filter = WorkbenchAppsFragment.FILTERS[0]

    /** 应用页显示：每次都按 revision 重新确认列表。 */
    fun show(container: ViewGroup, frame: ViewGroup) {
        page = attach(container, frame) as? WorkbenchAppsFragment
        onRefreshApps()
    }

    override fun onQueryChanged(query: String) {
        this.query = query.trim()
        showFiltered()
    }

    override fun onSearchSubmitted(query: String) = onQueryChanged(query)

    /**
     * The fragment passes its filter label here, not a package name.
     */
    override fun onPackageFilterChanged(packageName: String) {
        filter = packageName
        showFiltered()
    }

    override fun onRefreshApps() {
        val ctx = activity ?: return
        val c = client ?: return toast("设备未连接")
        // The loader is created on the first refresh and reused afterwards; deviceKey picks which
        // device's cache it serves.
        val l = loader ?: SessionManager.INSTANCE.getDeviceClient(ctx, c, deviceKey()).also { loader = it }
        page?.setLoading(true)
        l.requestCachedApps { result ->
            page?.setLoading(false)
            when (result) {
                is CallResult.Success -> onAppsLoaded((result.value as CompleteApps).apps)
                is CallResult.Failure -> toast("读取应用列表失败：" + (result.error.message ?: result.error.javaClass.simpleName))
            }
            Unit
        }
    }

    /** 列表一次读全，没有分页。 */
    override fun onLoadMore() = Unit

    override fun onSelectionCleared() = showFiltered()

    override fun onAppLaunch(entry: AppEntry) =
        exec(entry, "monkey -p ${entry.packageName} -c android.intent.category.LAUNCHER 1", "已启动：${entry.label}", false)

    /** 应用信息：列表里的字段加上设备上 pm path 的结果。 */
    override fun onAppInfo(entry: AppEntry) = background { c ->
        val path = c.shell("pm path ${entry.packageName}").lines().joinToString("\n") { it.removePrefix("package:") }
        ui {
            val ctx = activity ?: return@ui
            UiUtils.createDialogBuilder(ctx)
                .setTitle(entry.label.ifBlank { entry.packageName })
                .setMessage("包名：${entry.packageName}\n类型：${if (entry.isUserApp) "用户应用" else "系统应用"}\n" +
                    "状态：${if (!entry.enabled) "已停用" else if (entry.suspended) "已冻结" else "已启用"}\n安装路径：$path")
                .setPositiveButton("确定", null)
                .show()
        }
    }

    override fun onAppForceStop(entry: AppEntry) = exec(entry, "am force-stop ${entry.packageName}", "已强行停止：${entry.label}", false)

    override fun onAppClear(entry: AppEntry) = exec(entry, "pm clear ${entry.packageName}", "已清除数据：${entry.label}", true)

    override fun onAppDisable(entry: AppEntry) = exec(entry, "pm disable-user --user 0 ${entry.packageName}", "已停用：${entry.label}", true)

    /** 系统应用只能为当前用户卸载。 */
    override fun onAppUninstall(entry: AppEntry) =
        exec(entry, "pm uninstall ${if (entry.isUserApp) "" else "--user 0 "}${entry.packageName}", "已卸载：${entry.label}", true)

    override fun onAppsLoaded(entries: List<AppEntry>) {
        apps = entries
        showFiltered()
    }

    private fun showFiltered() {
        // For example, with filter 系统 the test (filter == 用户) is false, so only entries whose
        // isUserApp is false pass. 全部 skips the type test, and the query matches label or package
        // name ignoring case.
        val shown = apps.filter {
            (filter == "全部" || (filter == "用户") == it.isUserApp) &&
                (query.isEmpty() || it.label.contains(query, true) || it.packageName.contains(query, true))
        }
        // The no-match message appears only when there were apps to filter, so an empty device
        // list shows no message.
        page?.showApps(shown, if (shown.isEmpty() && apps.isNotEmpty()) "没有匹配的应用" else "")
    }

    /** 执行后提示输出（没有输出时提示 done）；changed 时让代理重新读取该应用并刷新列表。 */
    private fun exec(entry: AppEntry, command: String, done: String, changed: Boolean) = background { c ->
        val out = c.shell(command)
        ui {
            // A blank reply or exactly Success is replaced by the done text; any other output is
            // shown as it is.
            toast(out.takeUnless { it.isBlank() || it == "Success" } ?: done)
            if (changed) {
                loader?.invalidatePackages(setOf(entry.packageName))
                onRefreshApps()
            }
        }
    }

    private fun deviceKey(): String {
        // With no activity the key is empty.
        val intent = activity?.intent ?: return ""
        val host = intent.getStringExtra("extra_host").orEmpty()
        // For example, a USB host /dev/bus/usb/001/002 gives usb:/dev/bus/usb/001/002, while a
        // wireless host phone with port 5555 gives wireless:phone:5555; a missing port extra
        // becomes 0.
        return if (intent.getStringExtra("extra_connection_type") == "USB" || host.startsWith("/dev/bus/usb/")) "usb:$host"
        else "wireless:$host:${intent.getIntExtra("extra_port", 0)}"
    }
}
