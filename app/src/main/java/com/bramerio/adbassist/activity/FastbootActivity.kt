/*
 * The page drives a fastboot console over USB. refreshDevices filters UsbManager's devices, asks
 * permission once per device name, and opens the first granted device on the worker. Console input
 * passes the throttle and FastbootCommandParser, and handle() then answers locally, asks for
 * confirmation, or queues a task. Because the worker is a single thread, tasks run one at a time
 * in submit order, and a close queued by closeDevice runs only after them. The device field is
 * written on the worker and read or cleared on the main thread. pendingInput carries a rejected
 * command across the file picker round trip.
 */
package com.bramerio.adbassist.activity

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.OpenableColumns
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import app.fastboot.CommandThrottle
import app.fastboot.ConfirmLevel
import app.fastboot.FastbootCommand
import app.fastboot.FastbootCommandParser
import app.fastboot.FastbootDevice
import app.fastboot.FastbootErrorCode
import app.fastboot.FastbootFlashRequest
import app.fastboot.FastbootProgress
import app.fastboot.FastbootResult
import app.fastboot.FastbootStatus
import app.fastboot.FastbootUpdateImage
import app.fastboot.FastbootUpdateParser
import app.fastboot.FastbootUpdatePlan
import app.fastboot.FastbootUserAction
import app.fastboot.LocalCommandType
import app.fastboot.LockState
import app.fastboot.PathResolver
import app.fastboot.SourceLocation
import app.fastboot.StreamEntry
import app.fastboot.UsbFastbootHelper
import app.fastboot.VbmetaHeaderPatcher
import app.ui.binding.ContentPageBinding
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executors

/**
 * Fastboot 页面：检测 USB Fastboot 设备并请求授权，显示设备信息与解锁状态，执行控制台命令。
 * 所有 FastbootDevice 调用都会阻塞（设备应答最长 60 秒），因此在单独的线程上依次执行，结果回到主线程显示。
 */
class FastbootActivity : AppCompatActivity() {
    private lateinit var binding: ContentPageBinding
    /**
     * This one thread is what serializes the device calls; a second thread could let two commands
     * share one USB connection at the same time.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * submit asks allow() with the raw input and elapsedRealtime before parsing, and drops the
     * submission when it returns false.
     */
    private val throttle = CommandThrottle(800L)
    /**
     * Holds the names of devices whose permission request is still open. The permission broadcast
     * removes the name, so a later refresh can ask again after a denial.
     */
    private val requestedNames = mutableSetOf<String>()
    /**
     * Shared by appendLog and showProgress, which only run on the main thread, either directly or
     * through handler.post.
     */
    private val log = StringBuilder()
    @Volatile private var device: FastbootDevice? = null
    /** The command that waits for a file from the system picker. */
    private var pendingInput: String? = null

    private val pickFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val input = pendingInput ?: return@registerForActivityResult
        pendingInput = null
        if (uri != null) submit("$input $uri", picked = true)
    }

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED, UsbManager.ACTION_USB_DEVICE_DETACHED -> refreshDevices()
                USB_PERMISSION_ACTION -> {
                    val usbDevice: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                    // Clearing the name happens for grants and denials alike, so the device can be
                    // asked again later.
                    usbDevice?.let { requestedNames.remove(it.deviceName) }
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        refreshDevices()
                    } else {
                        binding.statusText.text = "Fastboot 设备授权被拒绝"
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContentPageBinding.inflate(layoutInflater)
        setContentView(NestedScrollView(this).apply { addView(binding.root) })
        binding.titleText.text = "Fastboot"
        binding.searchInput.hint = "输入 Fastboot 命令，如 getvar all、flash boot"
        binding.actionButton.text = "执行"
        binding.actionButton.setOnClickListener { submit(binding.searchInput.text.toString()) }
        // The PendingIntent targets this action with setPackage, so the broadcast reaches this
        // receiver even though it is not exported.
        val filter = IntentFilter(USB_PERMISSION_ACTION)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        ContextCompat.registerReceiver(this, usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        refreshDevices()
    }

    override fun onDestroy() {
        // runCatching keeps the teardown going if the receiver is no longer registered.
        runCatching { unregisterReceiver(usbReceiver) }
        // The close is queued behind any running task rather than called here. After shutdown,
        // tasks already queued still finish, but no new ones are accepted.
        worker.execute { device?.close() }
        worker.shutdown()
        super.onDestroy()
    }

    // =========================================================================
    // 设备检测、授权与信息
    // =========================================================================

    private fun refreshDevices() {
        // Only the first fastboot device is checked for permission and requested. Others are only
        // listed in the subtitle.
        val usbManager = getSystemService(USB_SERVICE) as UsbManager
        val devices = usbManager.deviceList.values.filter { UsbFastbootHelper.INSTANCE.isFastbootDevice(it) }
        val granted = devices.isNotEmpty() && usbManager.hasPermission(devices.first())
        val presentation = FastbootStatus.presentationFor(devices.map { it.deviceName }, granted)
        binding.statusText.text = presentation.statusText
        binding.subtitleText.text = devices.joinToString("\n") { UsbFastbootHelper.INSTANCE.describeDevice(it) }
        val name = presentation.deviceName
        // With no usable name or no permission, the page drops any open device, clears the details
        // and asks for permission on the first device.
        if (name == null || !granted) {
            closeDevice()
            binding.detailText.text = ""
            binding.hintText.text = ""
            devices.firstOrNull()?.let { requestUsbPermission(usbManager, it) }
            return
        }
        // Attach and detach broadcasts call this again. When the same device is already open, it
        // is not reopened.
        if (device?.deviceName == name) return
        closeDevice()
        runTask("读取设备信息") {
            val opened = FastbootDevice(this, name)
            opened.open()
            // The field is assigned before the device info is read, so later commands can still
            // use the device if getDeviceInfo throws; that error is logged by runTask.
            device = opened
            val info = opened.getDeviceInfo()
            val lock = when (FastbootCommandParser.mergeLockState(info.unlocked, info.deviceState)) {
                LockState.UNLOCKED -> "Bootloader 已解锁"
                LockState.LOCKED -> "Bootloader 已锁定"
                else -> "Bootloader 锁定状态未知"
            }
            handler.post {
                binding.detailText.text = info.formatSummary()
                binding.hintText.text = lock
            }
            // A null reply makes runTask log nothing beyond the title line.
            null
        }
    }

    /** Same flow as MainActivity's USB ADB devices: one request per device until the answer arrives. */
    private fun requestUsbPermission(usbManager: UsbManager, usbDevice: UsbDevice) {
        // add returns false while a request for this name is pending, so one prompt per device
        // stays open.
        if (!requestedNames.add(usbDevice.deviceName)) return
        // Using deviceId as the request code gives each device its own PendingIntent. FLAG_MUTABLE
        // on S and later lets the system fill in EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED.
        val intent = PendingIntent.getBroadcast(this, usbDevice.deviceId, Intent(USB_PERMISSION_ACTION).setPackage(packageName), PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        usbManager.requestPermission(usbDevice, intent)
    }

    private fun closeDevice() {
        // The field is cleared on the main thread right away, so tasks queued after this get the
        // "not connected" error from connected(). The close itself waits on the worker until
        // earlier tasks finish.
        val opened = device ?: return
        device = null
        worker.execute { opened.close() }
    }

    // =========================================================================
    // 命令控制台
    // =========================================================================

    private fun submit(input: String, picked: Boolean = false) {
        if (!throttle.allow(input, SystemClock.elapsedRealtime())) return
        // The raw input is parsed, not the trimmed one, while the picker and the log use the
        // trimmed text.
        when (val result = FastbootCommandParser.parseCommand(input)) {
            is FastbootResult.Rejected -> {
                // flash、boot、update 缺少文件时由系统文件选择器补上，选择后整条命令重新解析。
                if (!picked && result.reason == FastbootErrorCode.FILE_REQUIRED && actionName(input) in PICKABLE) {
                    pendingInput = input.trim()
                    pickFile.launch(arrayOf("*/*"))
                } else {
                    // appendLog drops an empty message, so the echoed input line is always logged
                    // even then.
                    appendLog("> ${input.trim()}", result.message)
                }
            }
            is FastbootResult.Accepted -> handle(result.action, input.trim())
        }
    }

    private fun handle(action: FastbootUserAction, input: String) {
        // Local commands answer at once. Protocol and format commands pass confirmThen, and format
        // is rebuilt with CONFIRM so it always asks. Commands that use files run inside runTask,
        // so the file lookup and content queries also run on the worker.
        when (action) {
            is FastbootUserAction.LocalProtocol -> appendLog("> $input", localReply(action.type))
            is FastbootUserAction.Protocol -> confirmThen(action.command) { runCommand(action.command) }
            is FastbootUserAction.FormatProtocol -> FastbootCommand(action.command.wireCommand, action.command.displayCommand, ConfirmLevel.CONFIRM)
                .let { command -> confirmThen(command) { runCommand(command) } }
            is FastbootUserAction.FlashProtocol -> runTask(input) { progress ->
                val command = action.command
                // The lambda runs on the worker, so openEntry's file lookup and content query also
                // run there.
                flash(FastbootFlashRequest(command.partition, openEntry(command.imageToken), command.disableVerity, command.disableVerification, command.displayCommand), progress)
                "OKAY"
            }
            is FastbootUserAction.FileProtocol -> runTask(input) { progress ->
                val entry = openEntry(action.command.imageToken)
                entry.open().use { connected().boot(it, entry.size, progress) }
                "OKAY"
            }
            is FastbootUserAction.DownloadProtocol -> runTask(input) { progress ->
                val entry = openEntry(action.command.imageToken)
                entry.open().use { connected().download(it, entry.size, progress) }
                "OKAY"
            }
            is FastbootUserAction.FetchProtocol -> runTask(input) { progress ->
                val size = openOutput(action.command.outputToken).use { connected().dumpPartition(action.command.partition, it, progress) }
                "OKAY 已保存 $size 字节"
            }
            is FastbootUserAction.UpdateProtocol -> runTask(input) { progress -> update(openEntry(action.command.packageToken), progress) }
        }
    }

    /**
     * Commands at any other risk level run at once. For CONFIRM, the dialog's cancel button does
     * nothing.
     */
    private fun confirmThen(command: FastbootCommand, run: () -> Unit) {
        if (command.risk != ConfirmLevel.CONFIRM) {
            run()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("确认执行 Fastboot 命令")
            .setMessage(command.displayCommand)
            .setPositiveButton("执行") { _, _ -> run() }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * With status "OKAY" and an empty message, the reply is just "OKAY".
     */
    private fun runCommand(command: FastbootCommand) = runTask(command.displayCommand) { progress ->
        val response = connected().runCommand(command, progress)
        "${response.status} ${response.message}".trim()
    }

    private fun flash(request: FastbootFlashRequest, progress: (FastbootProgress) -> Unit) {
        val source = request.imageSource
        var input = source.open()
        // If patchHeader throws, the raw stream is closed here before rethrowing. Otherwise `use`
        // closes the stream that is returned. The size passed to flashPartition is the source's
        // own size.
        if (request.disableVerity || request.disableVerification) {
            val raw = input
            input = try {
                VbmetaHeaderPatcher.INSTANCE.patchHeader(raw, source.size, request.disableVerity, request.disableVerification)
            } catch (e: Throwable) {
                raw.close()
                throw e
            }
        }
        input.use { connected().flashPartition(request.partition, it, source.size, progress) }
    }

    /**
     * Flashes the images of an update zip in plan order. Logical partitions (system, vendor, ...)
     * only exist in fastbootd, so in the bootloader they are left out and named in the reply.
     */
    private fun update(entry: StreamEntry, progress: (FastbootProgress) -> Unit): String {
        // The plan is read from one pass over the zip. Each image is later read through a fresh
        // open() of the same entry.
        val plan = entry.open().use { FastbootUpdateParser.INSTANCE.parse(it) }
        val opened = connected()
        val product = opened.getVariable("product")
        // An empty product list places no limit. A device that reports no product fails a
        // non-empty list, and its name is shown as an empty string.
        if (plan.allowedProducts.isNotEmpty() && product !in plan.allowedProducts) {
            throw IOException("刷机包不适用于当前设备：${product.orEmpty()}")
        }
        val images = plan.images.map { it as FastbootUpdateImage }
        // Product partitions are held back only when the plan has a product image and is-userspace
        // is not exactly "yes".
        val skipped = if (plan.containsProductImage() && opened.getVariable("is-userspace") != "yes") {
            images.filter { FastbootUpdatePlan.productPartitions.contains(it.partition) }
        } else {
            emptyList()
        }
        for (image in images - skipped.toSet()) {
            // Each image is written to a temp file in cacheDir first, so its exact length is known
            // before flashing. The file is deleted in finally, even when flashing fails.
            val extracted = File.createTempFile("fastboot-update", ".img", cacheDir)
            try {
                entry.open().use { zip -> FileOutputStream(extracted).use { FastbootUpdateParser.INSTANCE.extractEntry(zip, image.entryName, it) } }
                FileInputStream(extracted).use { opened.flashPartition(image.partition, it, extracted.length(), progress) }
            } finally {
                extracted.delete()
            }
        }
        // For example, skipped system and vendor images give "OKAY 逻辑分区需在 fastbootd
        // 中刷入，未刷入：system, vendor".
        return if (skipped.isEmpty()) "OKAY" else "OKAY 逻辑分区需在 fastbootd 中刷入，未刷入：" + skipped.joinToString(", ") { it.partition }
    }

    private fun localReply(type: LocalCommandType): String = when (type) {
        // With no fastboot devices, this gives an empty string, and appendLog then logs only the
        // "> devices" line.
        LocalCommandType.DEVICES -> (getSystemService(USB_SERVICE) as UsbManager).deviceList.values
            .filter { UsbFastbootHelper.INSTANCE.isFastbootDevice(it) }
            .joinToString("\n") { "${it.deviceName}\tfastboot" }
        LocalCommandType.HELP -> "getvar, flash, boot, download, fetch, update, erase, format, set_active, oem, flashing, reboot, devices, help, version"
        LocalCommandType.VERSION -> "fastboot " + packageManager.getPackageInfo(packageName, 0).versionName
    }

    // =========================================================================
    // 文件与后台任务
    // =========================================================================

    private fun connected(): FastbootDevice = device ?: throw IOException("Fastboot 设备未连接或未授权")

    /** A picked document (content://), a file URI or a path, as PathResolver reads the token. */
    private fun openEntry(token: String): StreamEntry {
        val location = PathResolver.INSTANCE.classify(token)
        if (location is SourceLocation.ContentLocation) {
            val uri = Uri.parse(location.path)
            // The name falls back to the URI's last segment. The size must come from the SIZE
            // column, because every device call that reads a file is given its length up front.
            var name = uri.lastPathSegment ?: location.path
            var size = -1L
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { name = cursor.getString(it) ?: name }
                    cursor.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 && !cursor.isNull(it) }?.let { size = cursor.getLong(it) }
                }
            }
            if (size < 0) throw IOException("无法读取文件大小：$name")
            // Each open() call returns a new stream, which update relies on to read the zip
            // several times.
            return StreamEntry(name, size) { contentResolver.openInputStream(uri) ?: throw IOException("无法打开文件：$name") }
        }
        // Candidates are tried against the external storage root, and the first one that exists as
        // a file wins.
        val file = PathResolver.INSTANCE.candidates(token, Environment.getExternalStorageDirectory().path)
            .map(::File).firstOrNull { it.isFile } ?: throw IOException("找不到文件：$token")
        return StreamEntry(file.name, file.length()) { FileInputStream(file) }
    }

    private fun openOutput(token: String): OutputStream {
        val location = PathResolver.INSTANCE.classify(token)
        if (location is SourceLocation.ContentLocation) {
            return contentResolver.openOutputStream(Uri.parse(location.path), "w") ?: throw IOException("无法写入：$token")
        }
        // Unlike openEntry, the first candidate is used without checking that it exists, and its
        // parent directories are created. Any existing file there is overwritten.
        val file = PathResolver.INSTANCE.candidates(token, Environment.getExternalStorageDirectory().path)
            .firstOrNull()?.let(::File) ?: throw IOException("保存路径不正确：$token")
        file.parentFile?.mkdirs()
        return FileOutputStream(file)
    }

    /** Runs [task] on the worker; its result, its progress and its error are shown on the page. */
    private fun runTask(title: String, task: (progress: (FastbootProgress) -> Unit) -> String?) {
        // The button stays disabled and the counter shows the title until the posted result resets
        // both.
        binding.actionButton.isEnabled = false
        binding.counterText.text = title
        appendLog("> $title")
        worker.execute {
            // Progress callbacks come from the worker, so each one is posted to the main thread.
            val progress: (FastbootProgress) -> Unit = { p -> handler.post { showProgress(p) } }
            // A thrown error becomes the reply, for example "错误：Fastboot 设备未连接或未授权", or the
            // exception's class name when it has no message.
            val reply = runCatching { task(progress) }.getOrElse { "错误：" + (it.message ?: it.javaClass.simpleName) }
            handler.post {
                binding.actionButton.isEnabled = true
                binding.counterText.text = ""
                if (reply != null) appendLog(reply)
            }
        }
    }

    private fun showProgress(progress: FastbootProgress) {
        val sent = progress.bytesSent
        val total = progress.totalBytes
        // For example, 512 bytes sent of 2048 shows 25%. Progress without a positive total is
        // appended to the log instead.
        if (sent != null && total != null && total > 0) {
            binding.counterText.text = "${progress.message} ${sent * 100 / total}%（$sent / $total 字节）"
        } else {
            log.append(progress.message).append('\n')
            binding.footerText.text = log
        }
    }

    /**
     * Empty strings are skipped, so optional replies and messages add no blank lines.
     */
    private fun appendLog(vararg lines: String) {
        lines.filter { it.isNotEmpty() }.forEach { log.append(it).append('\n') }
        binding.footerText.text = log
    }

    /**
     * Leading "fastboot" and "fastboot.exe" words and "--" options are skipped. "fastboot.exe
     * FLASH boot" gives "flash", and empty input gives null.
     */
    private fun actionName(input: String): String? = FastbootCommandParser.splitArgs(input.trim()).orEmpty()
        .firstOrNull { !it.startsWith("--") && !it.equals("fastboot", true) && !it.equals("fastboot.exe", true) }
        ?.lowercase()

    companion object {
        // The same action string is used for the receiver's filter and for the PendingIntent built
        // in requestUsbPermission.
        private const val USB_PERMISSION_ACTION = "com.bramerio.adbassist.FASTBOOT_USB_PERMISSION"
        // Only these commands open the file picker when FILE_REQUIRED is returned.
        private val PICKABLE = setOf("flash", "boot", "update")
    }
}
