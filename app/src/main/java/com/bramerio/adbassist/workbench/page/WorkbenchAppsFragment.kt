/*
 * Shows the device's app list in a reused input-dialog layout. The search field and the refresh,
 * filter, multi-select and batch buttons each forward to the AppActionListener taken from the
 * attaching context, and the host pushes results back through showApps and setLoading. The
 * adapter, the current filter and the loading flag belong to the fragment rather than the view, so
 * onViewCreated reapplies them after the view is rebuilt. Because the binding is dropped in
 * onDestroyView, the methods the host may call go through the nullable viewBinding. Per-app and
 * batch actions are picked from list dialogs built by choose, and confirmed decides which of them
 * ask before running.
 */
package com.bramerio.adbassist.workbench.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import app.ui.ToastHelper
import app.ui.UiUtils
import app.ui.binding.DialogInputBinding
import app.ui2.AppActionListener
import com.bramerio.adbassist.model.AppEntry
import v3.AppListAdapter

/**
 * 应用页：搜索、按类型筛选、刷新，点击应用弹出操作菜单；多选模式下只能选用户应用，可批量操作。
 * 应用列表与设备操作都交给实现 AppActionListener 的宿主。
 */
class WorkbenchAppsFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever there is no view.
     */
    private var viewBinding: DialogInputBinding? = null
    /**
     * Null when the attaching context does not implement AppActionListener; every forwarded action
     * then does nothing.
     */
    private var listener: AppActionListener? = null
    /** 跨视图重建保留列表与选择。 */
    val adapter = AppListAdapter(ArrayList<AppEntry>())
    /**
     * Starts at the first filter and outlives view rebuilds, so onViewCreated can restore the
     * filter button text.
     */
    private var filter = FILTERS[0]
    /**
     * Remembers the last setLoading call, so a busy state set while there was no view is reapplied
     * in onViewCreated.
     */
    private var loading = false

    /**
     * Non-null accessor for code that runs only while the view exists; it throws if used after
     * onDestroyView.
     */
    val binding: DialogInputBinding
        get() = viewBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = DialogInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.inputField.hint = "搜索应用名或包名"
        binding.inputField.doAfterTextChanged { listener?.onQueryChanged(it?.toString().orEmpty()) }
        // Consumes the editor action only for the search key, submitting the field's current text;
        // other actions return false and fall through to default handling.
        binding.inputField.setOnEditorActionListener { v, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) listener?.onSearchSubmitted(v.text.toString()) }
        }
        binding.positiveButton.text = "刷新"
        binding.positiveButton.setOnClickListener { listener?.onRefreshApps() }
        binding.negativeButton.setOnClickListener {
            choose("筛选", FILTERS) { which ->
                filter = FILTERS[which]
                binding.negativeButton.text = filter
                listener?.onPackageFilterChanged(filter)
            }
        }
        binding.neutralButton.setOnClickListener {
            // Leaving selection mode tells the host, which re-shows its filtered list.
            adapter.setSelectionMode(!adapter.selectionMode)
            if (!adapter.selectionMode) listener?.onSelectionCleared()
            updateHeader()
        }
        binding.actionButton.text = "批量操作"
        binding.actionButton.setOnClickListener { batchMenu(adapter.selectedEntries.filterIsInstance<AppEntry>()) }
        binding.closeButton.visibility = View.GONE
        binding.hintText.visibility = View.GONE
        binding.listView.adapter = adapter
        // In normal mode a tap opens the app menu. In selection mode, toggleSelection returning
        // false means the entry could not be selected, and the toast says only user apps can be.
        adapter.setOnItemClickListener { _, _, position ->
            val entry = adapter.getItem(position) as? AppEntry ?: return@setOnItemClickListener
            when {
                !adapter.selectionMode -> appMenu(entry)
                adapter.toggleSelection(entry) -> updateHeader()
                else -> ToastHelper.showToast(requireContext(), "只能多选用户应用")
            }
        }
        binding.negativeButton.text = filter
        setLoading(loading)
        updateHeader()
    }

    /** 宿主筛选后的列表；message 为空列表时的提示。 */
    fun showApps(list: List<AppEntry>, message: String) {
        // Submits a copy, so later changes to the caller's list do not reach the adapter.
        adapter.submitList(ArrayList(list))
        viewBinding?.messageText?.text = message
        updateHeader()
    }

    fun setLoading(busy: Boolean) {
        loading = busy
        viewBinding?.loadingBar?.visibility = if (busy) View.VISIBLE else View.GONE
    }

    private fun updateHeader() {
        val b = viewBinding ?: return
        // In selection mode the title counts the selected packages, for example 3; otherwise it
        // counts every item submitted by showApps.
        b.titleText.text = if (adapter.selectionMode) "已选 ${adapter.selectedPackages.size} 个应用" else "${adapter.items.size} 个应用"
        b.neutralButton.text = if (adapter.selectionMode) "退出多选" else "多选"
        b.actionButton.visibility = if (adapter.selectionMode) View.VISIBLE else View.GONE
    }

    private fun appMenu(entry: AppEntry) {
        val l = listener ?: return
        // Each pair maps a menu label to the listener method it runs, and the dialog index which
        // picks both the label passed to confirmed and the method.
        val actions = listOf<Pair<String, (AppEntry) -> Unit>>(
            "启动" to l::onAppLaunch, "应用信息" to l::onAppInfo, "强行停止" to l::onAppForceStop,
            "清除数据" to l::onAppClear, "停用" to l::onAppDisable, "卸载" to l::onAppUninstall
        )
        choose(entry.label.ifBlank { entry.packageName }, actions.map { it.first }) { which ->
            confirmed(actions[which].first, listOf(entry), actions[which].second)
        }
    }

    private fun batchMenu(entries: List<AppEntry>) {
        val l = listener ?: return
        if (entries.isEmpty()) {
            ToastHelper.showToast(requireContext(), "请先选择应用")
            return
        }
        val actions = listOf<Pair<String, (AppEntry) -> Unit>>(
            "强行停止" to l::onAppForceStop, "清除数据" to l::onAppClear, "停用" to l::onAppDisable, "卸载" to l::onAppUninstall
        )
        choose("批量操作（${entries.size} 个应用）", actions.map { it.first }) { which ->
            confirmed(actions[which].first, entries) {
                actions[which].second(it)
                if (it === entries.last()) {
                    adapter.setSelectionMode(false)
                    l.onSelectionCleared()
                    updateHeader()
                }
            }
        }
    }

    /** 清除数据与卸载先确认，其余操作直接执行。 */
    private fun confirmed(action: String, entries: List<AppEntry>, run: (AppEntry) -> Unit) {
        // Matching is by label text, so renaming a label in appMenu or batchMenu changes whether
        // that action asks first.
        if (action != "清除数据" && action != "卸载") return entries.forEach(run)
        UiUtils.createDialogBuilder(requireContext())
            .setTitle(action)
            .setMessage("确定对 " + entries.joinToString("、") { it.label.ifBlank { it.packageName } } + " 执行“$action”？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> entries.forEach(run) }
            .show()
    }

    private fun choose(title: String, items: List<String>, action: (Int) -> Unit) {
        UiUtils.createDialogBuilder(requireContext())
            .setTitle(title)
            .setItems(items.toTypedArray()) { _, which -> action(which) }
            .setNegativeButton("取消", null)
            .show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? AppActionListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * The first entry is the default filter in both this fragment and WorkbenchAppsHost.
     */
    companion object {
        /** 筛选项，宿主按名称比较。 */
        val FILTERS = listOf("全部", "用户", "系统")
    }
}
