/*
 * Shows the connected device's details and its USB device list in an inflated
 * ImageTextItemBinding, using data read by a lazily created SnapshotLoader. bind must run first.
 * show then inflates the view, paints the cached values and status, and starts two independent
 * requests, each of which repaints in its own callback. hide only drops the binding, so callbacks
 * that arrive later still update the cached fields while render returns early until the next show.
 */
package com.bramerio.adbassist.workbench.page

import adb.parse.AdbOutputParser
import adb.parse.SensorFormatter
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.ui.binding.ImageTextItemBinding
import app.workbench.AppPackageMap
import app.workbench.CallResult
import app.workbench.FastbootResponse
import app.workbench.PackageList
import app.workbench.SnapshotLoader

/**
 * 信息页：没有单独的 fragment，页面显示时把 ImageTextItemBinding 放进页面 frame，
 * 填入 SnapshotLoader 读到的设备信息（requestAppValues）和 USB 设备列表（requestPackages）。
 */
class WorkbenchInfoHost {
    private var activity: FragmentActivity? = null
    private var loader: Lazy<SnapshotLoader?> = lazyOf(null)
    private var binding: ImageTextItemBinding? = null
    private var values: Map<String, String> = emptyMap()
    /**
     * null means the package request has not succeeded yet and shows as "-", while an empty list
     * shows as "无".
     */
    private var usb: List<FastbootResponse.MetadataRecord>? = null
    private var status = ""

    /** 在 onCreate 中调用：宿主 activity 与设备的数据加载器（首次使用时才创建）。 */
    fun bind(activity: FragmentActivity, loader: Lazy<SnapshotLoader?>) {
        this.activity = activity
        this.loader = loader
    }

    /** 信息页显示：放入页面并重新读取。 */
    fun show(frame: ViewGroup) {
        val ctx = activity ?: return
        binding = ImageTextItemBinding.inflate(ctx.layoutInflater, frame, true)
        render()
        refresh()
    }

    /** 信息页移除：视图随页面销毁，数据留着下次先显示。 */
    fun hide() {
        binding = null
    }

    private fun refresh() {
        // Reading value is what creates the loader on first use; when it is null, the previously
        // read values stay on screen with only the status changed.
        val l = loader.value
        if (l == null) {
            status = "设备未连接"
            render()
            return
        }
        status = "正在读取设备信息…"
        render()
        // The two requests are not ordered against each other.
        l.requestAppValues { result ->
            when (result) {
                is CallResult.Success -> {
                    // Success replaces the whole map, so a key missing from the new result shows
                    // "-" again.
                    values = (result.value as AppPackageMap).values
                    status = ""
                }
                is CallResult.Failure -> status = "读取设备信息失败：" + (result.error.message ?: result.error.javaClass.simpleName)
            }
            render()
        }
        l.requestPackages { result ->
            if (result is CallResult.Success) usb = (result.value as PackageList).devices
            render()
        }
    }

    private fun render() {
        val b = binding ?: return
        val v = values
        // Missing and blank values both become "-", e.g. a model of "  " shows as "-".
        fun get(key: String) = v[key].orEmpty().ifBlank { "-" }
        b.textOne.text = listOf(get("manufacturer"), get("model")).joinToString(" ")
        b.textTwo.text = "系统：Android ${get("androidVersion")}（SDK ${get("androidSdk")}）"
        b.textThree.text = "版本号：" + get("buildDisplay")
        b.textFour.text = "序列号：" + get("serial")
        // wm 的输出形如 "Physical size: 1080x2400"，只留冒号后的值。
        b.textFive.text = "屏幕：${get("screenSize").substringAfter(':').trim()}，DPI ${get("density").substringAfter(':').trim()}"
        b.textSix.text = "处理器：${get("cpuAbi")}，占用 ${SensorFormatter.formatPercent(get("cpuUsagePercent"))}，温度 ${SensorFormatter.formatTemperature(get("cpuTemperatureC"))}"
        // The three numbers are turned back into MemTotal/MemAvailable/MemFree lines before
        // memorySummary parses them.
        b.textSeven.text = "内存：" + AdbOutputParser.memorySummary(listOf(
            "MemTotal: ${get("memoryTotalKb")}", "MemAvailable: ${get("memoryAvailableKb")}", "MemFree: ${get("memoryFreeKb")}"))
        // listOfNotNull drops whichever storage line is absent, so storageSummary may receive two,
        // one or zero lines.
        b.textEight.text = "存储：" + AdbOutputParser.storageSummary(listOfNotNull(v["externalStorageLine"], v["storageLine"]))
        // These use orEmpty rather than get, so a missing level is passed as "level: " instead of
        // "level: -".
        b.textNine.text = "电池：" + AdbOutputParser.parseBatteryStatus(listOf("level: ${v["batteryLevel"].orEmpty()}", "status: ${v["batteryStatus"].orEmpty()}"))
        val devices = usb
        b.textTen.text = "USB 设备：" + when {
            devices == null -> "-"
            devices.isEmpty() -> "无"
            // 字段依次为 device, vendor, product_id, manufacturer, product（见 ShellOutputParser）。
            else -> devices.joinToString("") { "\n${it.category} ${it.location}（${it.author}:${it.summary}）" }
        }
        b.textEleven.text = status
    }
}
