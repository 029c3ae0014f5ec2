/*
 * Runs the control page's buttons against the connected device. Most buttons become one shell
 * command run through exec, which toasts the output or a fixed message. Wireless debugging and
 * reboot open adbd service streams directly, and a screenshot is captured on the device, pulled,
 * deleted there and written locally. Value-picking buttons go through chooseValue and sizeDialog,
 * which build the command only after a value is chosen or entered. Custom buttons are LitePal rows
 * loaded in displayOrder, and every add or delete reloads them into the page.
 */
package com.bramerio.adbassist.workbench.page

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import app.adb.AdbClient
import app.logcat.LogPaths
import app.prefs.AppPreferences
import app.ui.ToastHelper
import app.ui.UiUtils
import app.ui2.ControlPanelListener
import com.bramerio.adbassist.model.CustomControlButton
import org.litepal.LitePal
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 控制页的宿主逻辑，WorkbenchActivity 把 ControlPanelListener 交给它：每个按键经 AdbClient 在设备上执行
 * （shell 命令、tcpip: 与 reboot: 服务、sync 拉取截图），结果回到 WorkbenchControlFragment；
 * 自定义按钮存为 CustomControlButton（LitePal）。
 */
class WorkbenchControlHost : WorkbenchShellHost(), ControlPanelListener {
    private var page: WorkbenchControlFragment? = null
    /** 最近从设备读到的 service.adb.tcp.port。 */
    private var port = ""

    /** 控制页显示：fragment 所在的 container 移入页面 frame，刷新自定义按钮与无线调试端口。 */
    fun show(container: ViewGroup, frame: ViewGroup) {
        page = attach(container, frame) as? WorkbenchControlFragment
        // Custom buttons are read from the local database at once, while the port needs the device
        // and is filled in later from the background.
        page?.setCustomControls(loadButtons())
        background { c -> readPort(c).let { ui { page?.setPort(it) } } }
    }

    override fun onHomeClick() = exec("input keyevent 3")
    override fun onBackClick() = exec("input keyevent 4")
    override fun onRecentTasksClick() = exec("input keyevent 187")
    override fun onPowerKeyClick() = exec("input keyevent 26")
    override fun onVolumeUpClick() = exec("input keyevent 24")
    override fun onVolumeDownClick() = exec("input keyevent 25")
    override fun onMuteClick() = exec("input keyevent 164")

    override fun onScreenPowerClick() = chooseValue("屏幕电源", listOf("亮屏" to "input keyevent 224", "熄屏" to "input keyevent 223")) { exec(it) }

    override fun onRotateClick() = background { c ->
        val on = c.shell("settings get system accelerometer_rotation") == "1"
        val out = c.shell("settings put system accelerometer_rotation ${if (on) 0 else 1}")
        // A blank reply from settings put shows the new state; any output is shown instead.
        ui { toast(out.ifBlank { if (on) "自动旋转已关闭" else "自动旋转已开启" }) }
    }

    /** 以输入的端口让 adbd 进入 TCP 模式（tcpip: 服务），再从设备读回端口显示在按钮上。 */
    override fun onWirelessDebugClick() {
        val ctx = activity ?: return
        // The cached port is used only if it parses to a positive number; blank, 0 or unparsable
        // text falls back to 5555.
        val current = port.takeIf { (it.toIntOrNull() ?: 0) > 0 } ?: "5555"
        val input = UiUtils.createInputField(ctx, "端口", current, InputType.TYPE_CLASS_NUMBER)
        UiUtils.createDialogBuilder(ctx)
            .setTitle("无线调试端口")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("开启") { _, _ ->
                val wanted = input.text.toString().trim().toIntOrNull()
                // Rejects blank, non-numeric and out-of-range entries, for example 0 or 70000,
                // before anything reaches the device.
                if (wanted == null || wanted !in 1..65535) {
                    toast("端口应为 1-65535")
                    return@setPositiveButton
                }
                // readPort also refreshes the cached port whenever it succeeds.
                background { c ->
                    val reply = service(c, "tcpip:$wanted")
                    // 真机上 adbd 随即重启、连接断开，读不到时显示请求的端口。
                    val now = runCatching { readPort(c) }.getOrDefault(wanted.toString())
                    ui {
                        page?.setPort(now)
                        toast(reply)
                    }
                }
            }
            .show()
    }

    override fun onScreenshotClick() = background { c ->
        val remote = "/data/local/tmp/adbassist_screenshot.png"
        // screencap writes straight to the file, so any output is taken as an error and stops the
        // work before the pull.
        val out = c.shell("screencap -p $remote")
        if (out.isNotBlank()) throw IOException(out)
        val bytes = c.pullFileBytes(remote)
        // The device copy is removed only after its bytes are held in memory.
        c.shell("rm -f $remote")
        // Locale.US keeps the timestamp in the file name in ASCII digits whatever the phone's
        // language.
        val path = saveScreenshot(bytes, "screenshot-" + SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date()) + ".png")
        ui { toast("截图已保存：$path") }
    }

    override fun onRebootClick() = chooseValue("高级重启", listOf(
        "重启" to "reboot:", "重启到 Recovery" to "reboot:recovery",
        "重启到 Bootloader" to "reboot:bootloader", "重启到 Fastboot" to "reboot:fastboot"
    )) { target ->
        background { c ->
            // adbd 接受后随即断开连接，打开流时可能已收到关闭；设备已断开即视为正在重启。
            try {
                // Opening the reboot stream is the whole request; nothing is read from it.
                c.openStream(target).close()
            } catch (e: Exception) {
                // An error while the shell is still alive is rethrown as a real failure.
                if (c.isShellAlive()) throw e
            }
            ui { toast("设备正在重启") }
        }
    }

    /**
     * One shell line sets all three scales; for example, 0.5 gives three settings put global
     * commands joined by semicolons, so a single reply covers them.
     */
    override fun onAnimSpeedClick() = chooseValue("动画速度", listOf(
        "关闭动画" to "0", "0.5x" to "0.5", "1x（默认）" to "1", "1.5x" to "1.5", "2x" to "2", "5x" to "5"
    )) { scale ->
        exec(listOf("window_animation_scale", "transition_animation_scale", "animator_duration_scale")
            .joinToString("; ") { "settings put global $it $scale" }, "动画速度已设为 ${scale}x")
    }

    /**
     * Accepts only a positive integer without leading zeros, for example 440 but not 0 or 0440.
     */
    override fun onDpiClick() = sizeDialog("修改 DPI", "wm density", Regex("[1-9][0-9]*"), "DPI 应为正整数")

    /**
     * Both parts must be positive integers joined by a lowercase x, for example 1080x2400.
     */
    override fun onResolutionClick() = sizeDialog("修改分辨率", "wm size", Regex("[1-9][0-9]*x[1-9][0-9]*"), "分辨率格式应为 宽x高，如 1080x2400")

    override fun onVibrateClick() = chooseValue("振动控制", listOf(
        "短振动 100ms" to "cmd vibrator vibrate 100", "长振动 1000ms" to "cmd vibrator vibrate 1000", "停止振动" to "cmd vibrator cancel"
    )) { exec(it, "已发送振动命令") }

    override fun onBrightnessClick() {
        val ctx = activity ?: return
        val input = UiUtils.createInputField(ctx, "亮度 0-255", "", InputType.TYPE_CLASS_NUMBER)
        UiUtils.createDialogBuilder(ctx)
            .setTitle("亮度控制")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val level = input.text.toString().trim().toIntOrNull()
                if (level == null || level !in 0..255) {
                    toast("亮度应为 0-255")
                    return@setPositiveButton
                }
                // Both settings go in one shell call, so one toast covers them, and output from
                // either replaces the done message.
                exec("settings put system screen_brightness_mode 0; settings put system screen_brightness $level", "亮度已设为 $level")
            }
            .show()
    }

    override fun onAddControlClick() {
        val ctx = activity ?: return
        val name = UiUtils.createInputField(ctx, "按钮名称", "", InputType.TYPE_CLASS_TEXT)
        val command = UiUtils.createInputField(ctx, "Shell 命令", "", InputType.TYPE_CLASS_TEXT)
        val card = UiUtils.createCardLayout(ctx)
        card.addView(name)
        card.addView(command)
        UiUtils.createDialogBuilder(ctx)
            .setTitle("添加自定义按钮")
            .setView(card)
            .setNegativeButton("取消", null)
            .setPositiveButton("添加") { _, _ ->
                val label = name.text.toString().trim()
                val cmd = command.text.toString().trim()
                if (label.isEmpty() || cmd.isEmpty()) {
                    toast("名称和命令不能为空")
                    return@setPositiveButton
                }
                // Both timestamps share one reading, so a new button starts with createdAt equal
                // to updatedAt.
                val now = System.currentTimeMillis()
                CustomControlButton().apply {
                    buttonId = UUID.randomUUID().toString()
                    this.name = label
                    this.command = cmd
                    // A new button goes after the highest existing order; with no buttons the
                    // first one gets 1.
                    displayOrder = (loadButtons().maxOfOrNull { it.displayOrder } ?: 0) + 1
                    createdAt = now
                    updatedAt = now
                }.save()
                page?.setCustomControls(loadButtons())
            }
            .show()
    }

    /** 点击自定义按钮：执行它的命令。 */
    override fun onEditButton(button: CustomControlButton) = exec(button.command, "已执行：${button.name}")

    /** 长按自定义按钮：删除。 */
    override fun onRemoveButton(button: CustomControlButton) {
        // The page is reloaded from the database rather than edited in place, so its order follows
        // displayOrder.
        button.delete()
        page?.setCustomControls(loadButtons())
        toast("已删除：${button.name}")
    }

    private fun loadButtons(): List<CustomControlButton> =
        LitePal.order("displayOrder").find(CustomControlButton::class.java)

    /**
     * Every read overwrites the cached port, even with a blank reply.
     */
    private fun readPort(c: AdbClient): String = c.shell("getprop service.adb.tcp.port").also { port = it }

    /** 先读当前值填入输入框；确定后执行 `<command> <值>`，“恢复默认”执行 `<command> reset`。 */
    private fun sizeDialog(title: String, command: String, valid: Regex, hint: String) = background { c ->
        val current = c.shell(command).lines().lastOrNull { ':' in it }?.substringAfter(':')?.trim().orEmpty()
        ui {
            val ctx = activity ?: return@ui
            val input: EditText = UiUtils.createInputField(ctx, title, current, InputType.TYPE_CLASS_TEXT)
            UiUtils.createDialogBuilder(ctx)
                .setTitle(title)
                .setView(input)
                .setNegativeButton("取消", null)
                .setNeutralButton("恢复默认") { _, _ -> exec("$command reset", "已恢复默认") }
                .setPositiveButton("确定") { _, _ ->
                    val value = input.text.toString().trim()
                    if (!valid.matches(value)) {
                        toast(hint)
                        return@setPositiveButton
                    }
                    exec("$command $value", "已设为 $value")
                }
                .show()
        }
    }

    /** 列表对话框：显示各项的 first，选中后把它的 second 交给 action。 */
    private fun chooseValue(title: String, items: List<Pair<String, String>>, action: (String) -> Unit) =
        choose(title, items.map { it.first }) { action(items[it].second) }

    /** 执行 shell 命令；有输出（多为错误信息）就提示输出，否则提示 done（如果有）。 */
    private fun exec(command: String, done: String? = null) = background { c ->
        val out = c.shell(command)
        // With blank output and no done text, nothing is shown.
        ui { (out.ifBlank { done })?.let { toast(it) } }
    }

    /** 读完一个 adbd 服务（如 tcpip:）的回复。 */
    private fun service(c: AdbClient, destination: String): String {
        // Reads until the end of the stream. An IOException during a read is treated as the end,
        // so a connection that adbd drops still returns what arrived.
        val stream = c.openStream(destination)
        val out = ByteArrayOutputStream()
        try {
            stream.openInputStream().use { input ->
                val buffer = ByteArray(4096)
                while (true) {
                    val n = try { input.read(buffer) } catch (e: IOException) { -1 }
                    if (n < 0) break
                    out.write(buffer, 0, n)
                }
            }
        } finally {
            // Errors on close are ignored so they cannot hide the reply already collected.
            try { stream.close() } catch (ignored: IOException) { }
        }
        return out.toString(Charsets.UTF_8.name()).trim()
    }

    /** 存到设置里选的截图目录；没选时存到 Pictures/AdbAssist。返回显示用的路径。 */
    private fun saveScreenshot(bytes: ByteArray, fileName: String): String {
        val ctx: Context = activity ?: throw IOException("页面已关闭")
        val prefs = AppPreferences.INSTANCE
        val tree = prefs.getScreenshotTreeUri(ctx)
        val dir = LogPaths.appLogDirectory(Environment.DIRECTORY_PICTURES)
        // A chosen tree wins. Otherwise Android 10 and later go through MediaStore with dir as the
        // relative path, and older versions fall through with no Uri.
        val target: Uri? = when {
            tree.isNotBlank() -> Uri.parse(tree).let { uri ->
                DocumentsContract.createDocument(ctx.contentResolver,
                    DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)), "image/png", fileName)
            }
            Build.VERSION.SDK_INT >= 29 -> ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
            })
            else -> null
        }
        val output: OutputStream = when {
            target != null -> ctx.contentResolver.openOutputStream(target) ?: throw IOException("无法写入截图")
            // A null Uri on the tree or MediaStore paths means creation failed; only older
            // versions write a plain file under the public Pictures/AdbAssist folder.
            tree.isNotBlank() || Build.VERSION.SDK_INT >= 29 -> throw IOException("无法创建截图文件")
            else -> File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AdbAssist")
                .apply { mkdirs() }.let { FileOutputStream(File(it, fileName)) }
        }
        output.use { it.write(bytes) }
        // For a tree, the returned path uses the stored directory name, or the raw tree Uri when
        // that name is blank; otherwise it is dir plus the file name.
        return (if (tree.isNotBlank()) prefs.getScreenshotDirName(ctx).ifBlank { tree } else dir) + "/" + fileName
    }

    override fun toast(text: String) {
        val shown = page
        // Uses the fragment's own toast while it is attached and falls back to a system toast on
        // the activity.
        if (shown != null && shown.isAdded) shown.showToast(text) else activity?.let { ToastHelper.showToast(it, text) }
    }
}
