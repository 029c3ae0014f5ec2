/*
 * Drives a two-pane file manager. The device side talks to the connected AdbClient and runs on the
 * session's task queue, while the local side uses LocalFileManager on a private single-thread
 * executor; background chooses between them by side and turns any thrown error into a toast. Each
 * pane keeps its current directory in remotePath or localPath, which change only after a listing
 * succeeds, and work relists the side it changed. Cross-side copy and move run as OperationManager
 * operations whose snapshots drive the progress dialog and whose cancel flag the Progress listener
 * checks during pull and push. Paths handed to shell commands go through q for quoting.
 */
package com.bramerio.adbassist.workbench.page

import adb.parse.AdbOutputParser
import adb.parse.ApkPaths
import adb.parse.OperationManager
import adb.parse.OperationSnapshot
import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.adb.AdbClient
import app.adb.TransferListener
import app.prefs.AppPreferences
import app.ui.UiUtils
import app.ui2.FileActionListener
import com.bramerio.adbassist.model.FileEntry
import com.bramerio.adbassist.ui.LoadingDialogContent
import local.files.FileEntrySortKt
import local.files.FileSide
import local.files.FileSortOrder
import local.files.LocalFileManager
import local.files.StoragePrompts
import local.files.StorageRoots
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 文件页的宿主逻辑，WorkbenchActivity 把 FileActionListener 交给它：设备端经 AdbClient（sync LIST/SEND/RECV，
 * shell mkdir/touch/mv/rm/chmod/stat），本机端经 LocalFileManager（外部存储根目录）；跨端复制/剪切的进度与取消
 * 由 OperationManager 管理；排序与隐藏文件取自 AppPreferences；打开 .apk 即安装。
 */
class WorkbenchFileHost : WorkbenchShellHost(), FileActionListener {
    private var page: WorkbenchFileFragment? = null
    /**
     * The device pane starts at /sdcard; listRemote replaces this only after a successful listing.
     */
    private var remotePath = "/sdcard"
    /**
     * Empty until the local lazy is first touched, which sets it to the storage root.
     */
    private var localPath = ""
    /**
     * Touching local for the first time sets localPath as a side effect, so code that reads
     * localPath must evaluate local first.
     */
    private val local: LocalFileManager by lazy {
        LocalFileManager(StorageRoots.rootFor(Environment.getExternalStorageDirectory().path).path).also { localPath = it.root.path }
    }
    /**
     * Runs local-side tasks one after another on a single thread.
     */
    private val localWork = Executors.newSingleThreadExecutor()
    private var progress: LoadingDialogContent? = null
    private var progressDialog: AlertDialog? = null
    /**
     * Each snapshot change is passed through ui to showProgress; a null snapshot closes the
     * dialog.
     */
    private val operations = OperationManager { snapshot: OperationSnapshot? -> ui { showProgress(snapshot) } }

    /** 文件页显示：fragment 所在的 container 移入页面 frame，两端各列一次。 */
    fun show(container: ViewGroup, frame: ViewGroup) {
        page = attach(container, frame) as? WorkbenchFileFragment
        listRemote(remotePath)
        // Null lists the current local directory, which on first use is the storage root.
        listLocal(null)
    }

    override fun onSideSelected(side: FileSide) = Unit

    override fun onFileSelected(side: FileSide, entry: FileEntry) {
        when {
            entry.isDirectory -> list(side, entry.path)
            // Directories open, names that ApkPaths accepts as APKs ask to install, and anything
            // else shows its details.
            ApkPaths.INSTANCE.isApkName(entry.name) -> confirm("安装应用", "安装 ${entry.name}？", "安装") { install(side, entry) }
            else -> onFileDetailsRequested(side, entry)
        }
    }

    /** 长按：显示该条目的菜单。 */
    override fun onFileLongPressed(side: FileSide, entry: FileEntry): Boolean {
        // Returns false when there is no page or the menu call yields null, leaving the long press
        // unconsumed.
        page?.buildFileMenu(side, entry) ?: return false
        return true
    }

    override fun onRefreshRequested(side: FileSide) = list(side, current(side))

    override fun onLocalRefreshRequested() {
        val a = activity ?: return
        // With access granted, this simply relists the current local directory.
        if (hasStorageAccess(a)) return listLocal(localPath)
        val prompt = StoragePrompts.promptForLevel(Build.VERSION.SDK_INT)
        confirm(prompt.title, prompt.message, prompt.actionLabel) {
            // Android 11 and later send the user to the all-files access settings for this
            // package; earlier versions request the two storage permissions at runtime with
            // request code 0.
            if (Build.VERSION.SDK_INT >= 30) {
                a.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + a.packageName)))
            } else {
                ActivityCompat.requestPermissions(a, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
            }
        }
    }

    override fun onParentRequested(side: FileSide) {
        val path = current(side)
        val top = if (side == FileSide.REMOTE) "/" else local.root.path
        // For example, the remote path /sdcard/Download/ trims to /sdcard/Download and goes up to
        // /sdcard, while /sdcard goes up to /. At the root itself (/ on the device,
        // local.root.path locally) the toast is shown instead.
        if (path.trimEnd('/').ifEmpty { "/" } == top) return toast("已在根目录")
        list(side, path.trimEnd('/').substringBeforeLast('/').ifEmpty { "/" })
    }

    override fun onPathEntered(side: FileSide, path: String) = list(side, path)

    /** 长按路径：复制到剪贴板。 */
    override fun showMessage(message: String) {
        val a = activity ?: return
        (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("path", message))
        toast("已复制路径：$message")
    }

    /**
     * Null only when there is no activity; sorted then falls back to NAME_ASC.
     */
    override fun getSortOrder(side: FileSide): FileSortOrder? {
        val a = activity ?: return null
        return if (side == FileSide.REMOTE) AppPreferences.INSTANCE.getRemoteFileSortOrder(a) else AppPreferences.INSTANCE.getLocalFileSortOrder(a)
    }

    override fun onSortOrderChanged(side: FileSide, order: FileSortOrder) {
        val a = activity ?: return
        if (side == FileSide.REMOTE) AppPreferences.INSTANCE.setRemoteFileSortOrder(a, order) else AppPreferences.INSTANCE.setLocalFileSortOrder(a, order)
        list(side, current(side))
    }

    override fun onNewFolderRequested(side: FileSide) = newItem(side, "新建文件夹", true)

    override fun onNewFileRequested(side: FileSide) = newItem(side, "新建文件", false)

    override fun onFileRenameRequested(side: FileSide, entry: FileEntry) = input("重命名", "新名称", entry.name) { name ->
        if (name == entry.name) return@input
        work(side) { c ->
            if (c == null) local.rename(entry.path, name) else {
                // The new path stays in the entry's parent directory; an existing item there stops
                // the rename with the same-name error.
                val target = AdbOutputParser.joinPath(parentOf(entry.path), name)
                refuseExisting(c, target)
                run(c, "mv ${q(entry.path)} ${q(target)}")
            }
            "已重命名为 $name"
        }
    }

    override fun onFileDeleteRequested(side: FileSide, entry: FileEntry) = confirm("删除", "删除 ${entry.name}？", "删除") {
        work(side) { c ->
            if (c == null) local.delete(entry.path) else run(c, "rm -rf ${q(entry.path)}")
            "已删除：${entry.name}"
        }
    }

    /** 权限：先读出当前的八进制权限填入输入框，确定后 chmod。 */
    override fun onFilePermissionsRequested(side: FileSide, entry: FileEntry) = background(side) { c ->
        val mode = if (c == null) Integer.toOctalString(local.getPermissions(entry.path)) else c.shell("stat -c %a ${q(entry.path)}")
        ui {
            input("权限", "八进制，如 644", mode, InputType.TYPE_CLASS_NUMBER) { value ->
                if (!Regex("[0-7]{3,4}").matches(value)) return@input toast("权限应为 3-4 位八进制数，如 644")
                // Locally the text is parsed as base 8 before setPermissions; on the device it is
                // passed to chmod as typed.
                work(side) { c2 ->
                    if (c2 == null) local.setPermissions(entry.path, value.toInt(8)) else run(c2, "chmod $value ${q(entry.path)}")
                    "权限已设为 $value"
                }
            }
        }
    }

    override fun onFileDetailsRequested(side: FileSide, entry: FileEntry) = background(side) { c ->
        val text = if (c != null) c.shell("stat ${q(entry.path)}") else local.getEntry(entry.path).let {
            listOf("名称：${it.name}", "路径：${it.uri}", "类型：" + (if (it.isDirectory) "文件夹" else it.mimeType.ifBlank { "文件" }),
                "大小：" + UiUtils.formatFileSize(it.sizeBytes), "修改时间：" + time(it.modifiedTime),
                "权限：" + Integer.toOctalString(local.getPermissions(it.uri))).joinToString("\n")
        }
        ui {
            val a = activity ?: return@ui
            UiUtils.createDialogBuilder(a).setTitle(entry.name).setMessage(text).setPositiveButton("确定", null).show()
        }
    }

    override fun onFileCopyRequested(side: FileSide, entry: FileEntry) = transfer(side, entry, false)

    override fun onFileMoveRequested(side: FileSide, entry: FileEntry) = transfer(side, entry, true)

    private fun newItem(side: FileSide, title: String, folder: Boolean) = input(title, "名称", "") { name ->
        work(side) { c ->
            if (c == null) {
                // Local items are created in the current local directory, remote ones in
                // remotePath after the same-name check.
                if (folder) local.createDirectory(localPath, name) else local.createFile(localPath, name, "")
            } else {
                val target = AdbOutputParser.joinPath(remotePath, name)
                refuseExisting(c, target)
                run(c, (if (folder) "mkdir " else "touch ") + q(target))
            }
            "已创建：$name"
        }
    }

    /**
     * 跨端复制或剪切（文件夹逐项）：设备→本机用 sync RECV，本机→设备用 sync SEND，进度与取消经 OperationManager；
     * 目标已有同名项目时拒绝；取消或失败时删掉不完整的目标，剪切成功后才删源。
     */
    private fun transfer(side: FileSide, entry: FileEntry, move: Boolean) {
        val a = activity ?: return
        val c = client ?: return toast("设备未连接")
        val toLocal = side == FileSide.REMOTE
        val title = (if (move) "剪切" else "复制") + (if (toLocal) "到本机端" else "到设备端")
        // A null id is taken to mean another task is already running, per the toast.
        val id = operations.createOperation(title, entry.name, entry.name, true) ?: return toast("已有任务在进行")
        val listener = Progress(id)
        // The cancel action handed to OperationManager aborts the client transfer tied to this
        // listener.
        operations.attachCancelAction(id) { c.cancelTransfer(listener) }
        progress = UiUtils.createLoadingContent(a, title, if (toLocal) "设备端 → 本机端" else "本机端 → 设备端").apply {
            progressContainer.visibility = View.VISIBLE
            fileNameView.visibility = View.VISIBLE
            fileNameView.text = entry.name
            buttonRow.visibility = View.VISIBLE
            backgroundButton.visibility = View.GONE
            cancelButton.text = "取消"
            cancelButton.setOnClickListener { operations.cancel(id) }
        }
        // The user cannot dismiss this dialog; showProgress closes it on a null snapshot.
        progressDialog = UiUtils.createDialogBuilder(a).setView(progress).setCancelable(false).show()
        // Items sent to the device land in the current remote directory under their own name;
        // items sent to this phone land in localPath.
        val remoteTarget = AdbOutputParser.joinPath(remotePath, entry.name)
        val queued = c.executeTask {
            // created is true only while the target is being written, so the catch deletes a
            // partial target but leaves one that existed before, or one that finished before a
            // source delete failed.
            var created = false
            val message = try {
                if (toLocal) {
                    if (local.find(localPath, entry.name) != null) throw IllegalArgumentException("同名项目已存在")
                    // Directory totals come from walking the device tree before copying, and that
                    // total is the base for the percentage.
                    listener.total = if (entry.isDirectory) remoteSize(c, entry.path) else entry.sizeBytes
                    created = true
                    pull(c, entry.path, entry.name, entry.isDirectory, localPath, listener)
                    created = false
                    // The source is removed only after the copy completes; if that removal fails,
                    // both copies remain and the failure is reported.
                    if (move) run(c, "rm -rf ${q(entry.path)}")
                } else {
                    refuseExisting(c, remoteTarget)
                    listener.total = localSize(File(entry.path))
                    created = true
                    push(c, entry.path, entry.isDirectory, remoteTarget, listener)
                    created = false
                    if (move) local.delete(entry.path)
                }
                (if (move) "已剪切：" else "已复制：") + entry.name
            } catch (t: Throwable) {
                if (created) runCatching { if (toLocal) local.find(localPath, entry.name)?.let { local.delete(it.uri) } else c.shell("rm -rf ${q(remoteTarget)}") }
                // A cancelled task shows the cancelled message whatever exception the abort
                // produced.
                if (listener.isCancelled()) "任务已取消" else "操作失败：" + (t.message ?: t.javaClass.simpleName)
            }
            // The operation is removed on every outcome before the UI update, so a new transfer
            // can start.
            operations.remove(id)
            ui {
                toast(message)
                listRemote(remotePath)
                listLocal(localPath)
            }
        }
        // If the session no longer accepts tasks, the operation is dropped at once.
        if (!queued) {
            operations.remove(id)
            toast("ADB会话已释放")
        }
    }

    private fun pull(c: AdbClient, remote: String, name: String, directory: Boolean, localParent: String, listener: Progress) {
        listener.throwIfCancelled()
        if (directory) {
            // The local directory is created first, and its uri becomes the parent for the entries
            // inside it.
            val dir = local.createDirectory(localParent, name).uri
            for (e in c.listDirectory(remote)) pull(c, AdbOutputParser.joinPath(remote, e.name), e.name, e.isDirectory, dir, listener)
        } else {
            val file = local.createFile(localParent, name, "")
            // The file is opened without append; progress for the whole task comes from the
            // listener's running total.
            local.openWrite(file.uri, false).use { c.pullFileWithProgress(remote, it, -1L, listener) }
            // Progress advances by the written local file's length.
            listener.fileDone(File(file.uri).length())
        }
    }

    private fun push(c: AdbClient, path: String, directory: Boolean, remote: String, listener: Progress) {
        listener.throwIfCancelled()
        if (directory) {
            // mkdir -p makes the directory and any missing parents; run treats any output as an
            // error.
            run(c, "mkdir -p ${q(remote)}")
            for (e in local.listDirectory(path)) push(c, e.uri, e.isDirectory, AdbOutputParser.joinPath(remote, e.name), listener)
        } else {
            val size = File(path).length()
            // The size sent is the local file's length read just before, and fileDone adds the
            // same amount.
            c.pushStream(local.openRead(path), size, remote, 420, listener)
            listener.fileDone(size)
        }
    }

    private fun remoteSize(c: AdbClient, dir: String): Long =
        c.listDirectory(dir).sumOf { if (it.isDirectory) remoteSize(c, AdbOutputParser.joinPath(dir, it.name)) else it.size }

    /**
     * listFiles returning null, as for an unreadable directory, counts as empty.
     */
    private fun localSize(file: File): Long = if (file.isDirectory) file.listFiles().orEmpty().sumOf { localSize(it) } else file.length()

    /** 把一项传输的进度换算成整个任务的进度；取消经 OperationManager 请求。 */
    private inner class Progress(private val id: Long) : TransferListener {
        // Stays -1 until transfer sets it from the size walk.
        var total = -1L
        private var done = 0L

        // The per-file total is ignored. For example, after a 100-byte file and 20 bytes of a
        // second, 50-byte file, the task reports 120 of 150.
        override fun onProgress(transferred: Long, total: Long) {
            operations.updateProgress(id, done + transferred, this.total)
        }

        override fun isCancelled(): Boolean = operations.isCancellationRequested(id)

        override fun throwIfCancelled() {
            if (isCancelled()) throw InterruptedIOException("任务已取消")
        }

        fun fileDone(size: Long) {
            done += size
            operations.updateProgress(id, done, total)
        }
    }

    /**
     * A null snapshot closes and forgets the dialog; otherwise this updates whatever content
     * transfer created, and does nothing if there is none.
     */
    private fun showProgress(snapshot: OperationSnapshot?) {
        if (snapshot == null) {
            progressDialog?.dismiss()
            progressDialog = null
            progress = null
            return
        }
        val view = progress ?: return
        val percent = snapshot.progressPercent
        // A null percent makes the bar indeterminate with an empty percent text.
        view.progressBar.isIndeterminate = percent == null
        view.progressBar.progress = percent ?: 0
        view.percentText.text = if (percent == null) "" else "$percent%"
        view.progressText.text = UiUtils.formatFileSize(snapshot.transferredBytes) + " / " + UiUtils.formatFileSize(snapshot.totalBytes)
        view.cancelButton.isEnabled = snapshot.cancellationAvailable
        // Once cancellation is requested, the label keeps the cancelling text for the rest of the
        // dialog.
        if (snapshot.cancellationRequested) view.cancelButton.text = "正在取消…"
    }

    /** 打开 .apk：暂存到 /data/local/tmp 后 pm install；按设置删除暂存的安装包。 */
    private fun install(side: FileSide, entry: FileEntry) = background(FileSide.REMOTE) { c ->
        c!!
        // Installs always run on the device side, even for a local APK, which is first pushed to
        // the staging path.
        val staged = ApkPaths.INSTANCE.tempPathFor(entry.name)
        if (side == FileSide.REMOTE) run(c, "cp ${q(entry.path)} ${q(staged)}")
        else c.pushStream(local.openRead(entry.path), File(entry.path).length(), staged, 420, null)
        // -r lets pm replace an app that is already installed.
        val out = c.shell("pm install -r ${q(staged)}")
        val a = activity
        // With no activity the preference cannot be read, and the staged file is kept.
        if (a != null && AppPreferences.INSTANCE.isDeleteRemoteApkAfterInstall(a)) c.shell("rm -f ${q(staged)}")
        // Success is judged by the word Success appearing anywhere in pm's output.
        ui { toast(if (out.contains("Success")) "安装成功：${entry.name}" else "安装失败：$out") }
    }

    private fun current(side: FileSide) = if (side == FileSide.REMOTE) remotePath else localPath

    private fun list(side: FileSide, path: String) = if (side == FileSide.REMOTE) listRemote(path) else listLocal(path)

    private fun listRemote(path: String) {
        page?.setRemoteLoading(true)
        background(FileSide.REMOTE, { page?.setRemoteLoading(false) }) { c ->
            val entries = c!!.listDirectory(path).map {
                // Device times are multiplied by 1000 so both panes pass milliseconds to time and
                // to the entries.
                FileEntry(it.name, detail(it.isDirectory, it.size, it.modifiedTime * 1000), AdbOutputParser.joinPath(path, it.name), it.isDirectory, it.size, it.modifiedTime * 1000)
            }
            val shown = sorted(entries, FileSide.REMOTE)
            ui {
                // The path is stored only here, so a failed listing keeps the previous directory
                // while failed clears the spinner.
                remotePath = path
                page?.setRemoteListing(path, "${shown.size} 项", shown)
                page?.setRemoteLoading(false)
            }
        }
    }

    /** 本机端：未授权时显示提示；path 为 null 时列当前目录。 */
    private fun listLocal(path: String?) {
        val a = activity ?: return
        if (!hasStorageAccess(a)) {
            page?.setLocalUnauthorized(true)
            return
        }
        page?.setLocalLoading(true)
        background(FileSide.LOCAL, { page?.setLocalLoading(false) }) {
            // local is evaluated before path ?: localPath, so on the first call the lazy init has
            // already set localPath to the root by the time null falls back to it.
            val dir = local.getEntry(path ?: localPath).uri
            val entries = local.listDirectory(dir).map {
                FileEntry(it.name, detail(it.isDirectory, it.sizeBytes, it.modifiedTime), it.uri, it.isDirectory, it.sizeBytes, it.modifiedTime)
            }
            val shown = sorted(entries, FileSide.LOCAL)
            ui {
                // localPath takes the uri that getEntry resolved, not the raw argument.
                localPath = dir
                page?.setLocalListing(dir, "${shown.size} 项", shown)
                page?.setLocalLoading(false)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun sorted(entries: List<FileEntry>, side: FileSide): List<FileEntry> {
        val a = activity ?: return entries
        // A hidden entry is one whose name starts with a dot; these are dropped unless the
        // preference shows them.
        val visible = if (AppPreferences.INSTANCE.isShowHiddenFiles(a)) entries else entries.filter { !it.name.startsWith(".") }
        return FileEntrySortKt.sortEntries(visible, getSortOrder(side) ?: FileSortOrder.NAME_ASC) as List<FileEntry>
    }

    private fun detail(directory: Boolean, size: Long, modified: Long) =
        (if (directory) "文件夹" else UiUtils.formatFileSize(size)) + " · " + time(modified)

    private fun time(millis: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))

    /**
     * On Android 11 and later, access means all-files access for the storage root; earlier it
     * means the read permission alone.
     */
    private fun hasStorageAccess(context: Context) = if (Build.VERSION.SDK_INT >= 30) Environment.isExternalStorageManager(local.root)
        else ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    private fun parentOf(path: String) = path.trimEnd('/').substringBeforeLast('/').ifEmpty { "/" }

    private fun q(value: String) = AdbOutputParser.shellQuote(value)

    /** 设备端已有同名项目时拒绝，提示与本机端相同。 */
    private fun refuseExisting(c: AdbClient, path: String) {
        // The shell prints 1 only when the path exists, so any other reply, including an error,
        // counts as free.
        if (c.shell("[ -e ${q(path)} ] && echo 1") == "1") throw IllegalArgumentException("同名项目已存在")
    }

    /** 执行不应有输出的 shell 命令（mkdir/touch/mv/rm/chmod）；有输出即为错误。 */
    private fun run(c: AdbClient, command: String) {
        val out = c.shell(command)
        if (out.isNotBlank()) throw IOException(out)
    }

    /** 做一项改动，提示结果并重列该端。 */
    private fun work(side: FileSide, action: (AdbClient?) -> String) = background(side) { c ->
        val done = action(c)
        ui {
            toast(done)
            // The relist uses the side's current path, which may have changed since the action was
            // queued.
            list(side, current(side))
        }
    }

    /** 设备端的工作在会话的线程池里做（c 为会话），本机端的在自己的线程里做（c 为 null）；失败时提示原因。 */
    private fun background(side: FileSide, failed: () -> Unit = {}, block: (AdbClient?) -> Unit) {
        val task = Runnable {
            try {
                // The client is read when the task runs; local tasks get null.
                block(if (side == FileSide.REMOTE) client else null)
            } catch (t: Throwable) {
                ui {
                    failed()
                    toast(t.message ?: t.javaClass.simpleName)
                }
            }
        }
        // Local tasks run on localWork and need no connection; remote tasks need a client and a
        // session that still accepts work.
        if (side == FileSide.LOCAL) return localWork.execute(task)
        val c = client ?: return toast("设备未连接")
        if (!c.executeTask(task)) toast("ADB会话已释放")
    }

    private fun input(title: String, hint: String, value: String, type: Int = InputType.TYPE_CLASS_TEXT, done: (String) -> Unit) {
        val a = activity ?: return
        val field = UiUtils.createInputField(a, hint, value, type)
        UiUtils.createDialogBuilder(a)
            .setTitle(title)
            .setView(field)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val text = field.text.toString().trim()
                // Input is trimmed first, so text that is only whitespace counts as empty and
                // never reaches done.
                if (text.isEmpty()) toast("输入不能为空") else done(text)
            }
            .show()
    }

    private fun confirm(title: String, message: String, action: String, done: () -> Unit) {
        val a = activity ?: return
        UiUtils.createDialogBuilder(a)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton(action) { _, _ -> done() }
            .show()
    }
}
