/*
 * Checks a remote service for a newer build, offers it in a dialog, downloads the package and
 * hands it to the system installer. checkUpdate runs the version query on a background thread and
 * sends the outcome to the UI thread through postToUi. There, handleCheckResult or
 * handleCheckError clears the checking flag and may open showUpdateDialog, whose confirm button
 * calls startDownload. startDownload requires install permission on Android O and later, then runs
 * downloadApk on another background thread; downloadApk rejects a package whose name or signing
 * certificates differ from the installed app. The checking and downloading flags stop overlapping
 * runs and are cleared only in the callbacks posted to the UI thread.
 */
package app.update

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.feedback.LatestVersion
import app.feedback.UpdateService
import app.feedback.VersionCheckResult
import app.ui.ToastHelper
import app.ui.UiUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Each instance keeps its own flags, so two instances do not block each other.
 */
internal class UpdateChecker(private val activity: AppCompatActivity) {
    /**
     * True from the start of checkUpdate until a result or error callback runs; calls made in
     * between return at once.
     */
    private var checking = false
    /**
     * True from the point the permission check passes until the download's success or failure
     * callback runs.
     */
    private var downloading = false

    fun checkUpdate(userInitiated: Boolean) {
        if (checking) return
        checking = true
        if (userInitiated) ToastHelper.showToast(activity, "正在检查更新...")
        // A daemon thread keeps network work off the UI thread and does not keep the process
        // alive.
        thread(isDaemon = true, name = "version-check") {
            val result = runCatching {
                // Sends the installed version code; whether an update exists is decided by the
                // returned result.
                UpdateService.checkVersion(getVersionCode())
            }
            // A Result is either success or failure, so exactly one of the two posts below
            // happens.
            if (result.isSuccess) {
                val versionCheck = result.getOrThrow()
                postToUi { handleCheckResult(versionCheck, userInitiated) }
            }

            val error = result.exceptionOrNull()
            if (error != null) {
                postToUi { handleCheckError(userInitiated, error) }
            }
        }

    }

    private fun handleCheckResult(
        result: VersionCheckResult,
        userInitiated: Boolean
    ) {
        // Cleared first so a later check can start even when no dialog follows.
        checking = false
        val latest = result.latestVersion
        // A dialog needs both hasUpdate and a non-null latestVersion; otherwise only a manual
        // check reports that it is current, and automatic checks stay silent.
        if (result.hasUpdate && latest != null) {
            showUpdateDialog(latest)
        } else if (userInitiated) {
            ToastHelper.showToast(activity, "当前已是最新版本")
        }
    }

    private fun handleCheckError(
        userInitiated: Boolean,
        error: Throwable
    ) {
        checking = false
        // Automatic-check failures are silent; a fixed fallback text is used when the exception
        // has no message.
        if (userInitiated) ToastHelper.showToast(activity, "检查更新失败：${error.message ?: "网络异常"}")
    }

    private fun showUpdateDialog(latest: LatestVersion) {
        // Null or blank fields get fallbacks, e.g. a null versionName with versionCode 42 is shown
        // as "v42".
        val note = latest.releaseNote.takeUnless { it.isNullOrBlank() } ?: "暂无更新说明"
        val version = latest.versionName.takeUnless { it.isNullOrBlank() }
            ?: "v${latest.versionCode}"
        val message = buildString {
            append("发现新版本：").append(version).append('\n')
            // The date line appears only when createdAt is non-blank; a blank line then separates
            // the header from the notes.
            if (!latest.createdAt.isNullOrBlank()) {
                append("发布时间：").append(latest.createdAt).append('\n')
            }
            append('\n').append(note)
        }
        UiUtils.createDialogBuilder(activity)
            .setTitle("发现新版本")
            .setMessage(message)
            .setNegativeButton("稍后再说", null)
            .setPositiveButton("立即更新") { _, _ -> startDownload(latest) }
            .show()
    }

    private fun startDownload(latest: LatestVersion) {
        // A second tap while a download is running does nothing.
        if (downloading) return
        // Without install permission the user is sent to this app's settings page, and nothing
        // resumes the download afterwards, so the check must be run again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            UiUtils.createDialogBuilder(activity)
                .setTitle("需要安装权限")
                .setMessage("请先允许 ADB助手 安装未知来源应用，授权后再次检查更新。")
                .setNegativeButton("取消", null)
                .setPositiveButton(
                    "去授权"
                ) { _, _ ->
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    intent.data = Uri.parse("package:${activity.packageName}")
                    // A failure to open the settings screen is caught and shown as a toast instead
                    // of being thrown.
                    if (runCatching { activity.startActivity(intent) }.exceptionOrNull() != null) {
                        ToastHelper.showToast(activity, "无法打开安装权限设置")
                    }
                }
                .show()
            return
        }

        // Set only after the permission branch returns, so a refused permission never leaves the
        // flag set.
        downloading = true
        val progressBar = ProgressBar(
            activity,
            null,
            android.R.attr.progressBarStyleHorizontal
        ).apply {
            max = 100
            progress = 0
            // Stays indeterminate until a callback reports a known percentage.
            isIndeterminate = true
        }
        val progressText = TextView(activity).apply {
            text = "准备下载..."
            setTextColor(ContextCompat.getColor(activity, android.R.color.darker_gray))
            textSize = 13f
            gravity = Gravity.CENTER
            includeFontPadding = false
            setPadding(0, dpToPx(10), 0, 0)
        }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(4), dpToPx(6), dpToPx(4), 0)
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            addView(progressBar, LinearLayout.LayoutParams(-1, dpToPx(18)))
            addView(progressText, LinearLayout.LayoutParams(-1, -2))
        }
        // Not cancelable: only the worker's posted callbacks dismiss it.
        val dialog: AlertDialog = UiUtils.createDialogBuilder(activity)
            .setTitle("下载更新")
            .setView(content)
            .setCancelable(false)
            .show()

        thread(isDaemon = true, name = "apk-update-download") {
            val result = runCatching {
                // Callbacks arrive on the worker thread and are posted; a progress of -1 switches
                // the bar back to indeterminate and the text leaves out the total.
                downloadApk(latest) { progress, downloadedBytes, totalBytes ->
                    postToUi {
                        progressBar.isIndeterminate = progress < 0
                        if (progress >= 0) progressBar.progress = progress
                        progressText.text = if (totalBytes > 0L) {
                            "已下载 ${formatSize(downloadedBytes)} / ${formatSize(totalBytes)}"
                        } else {
                            "已下载 ${formatSize(downloadedBytes)}"
                        }
                    }
                }
            }
            if (result.isSuccess) {
                val file = result.getOrThrow()
                postToUi {
                    // The flag is cleared and the dialog dismissed before the installer is
                    // launched.
                    downloading = false
                    dialog.dismiss()
                    installApk(file)
                }
            }

            val error = result.exceptionOrNull()
            if (error != null) {
                postToUi {
                    downloading = false
                    dialog.dismiss()
                    ToastHelper.showToast(activity, "下载更新失败：${error.message ?: "网络异常"}")
                }
            }
        }

    }

    /**
     * Queried from PackageManager on every access, not cached.
     */
    @Suppress("DEPRECATION")
    private val packageInfo: PackageInfo
        get() = activity.packageManager.getPackageInfo(activity.packageName, 0)

    @Suppress("DEPRECATION")
    private fun getVersionCode(): Long {
        val info = packageInfo
        // From Android P the long code is used; on older versions the int versionCode is widened.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }

    // onProgress receives -1 as progress when the total size is unknown
    private fun downloadApk(
        latest: LatestVersion,
        onProgress: (Int, Long, Long) -> Unit
    ): File {
        // Uses the server's file name, or else builds one from versionName or versionCode, and
        // then sanitizes it.
        val fileName = sanitizeFileName(
            latest.fileName.takeUnless { it.isNullOrBlank() }
                ?: "adbassist-${latest.versionName.takeUnless { it.isNullOrBlank() } ?: latest.versionCode}.apk"
        )
        // Falls back to internal cache when external cache is unavailable; a file with the same
        // name is overwritten.
        val targetDir = File(activity.externalCacheDir ?: activity.cacheDir, "updates")
        targetDir.mkdirs()
        val output = File(targetDir, fileName)
        val connection = URL(latest.downloadUrl).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 60_000
            connection.setRequestProperty("Accept", "application/vnd.android.package-archive,*/*")
            // A non-2xx status throws IllegalStateException with "HTTP <code>", which ends up in
            // the failure toast.
            check(connection.responseCode in 200..299) { "HTTP ${connection.responseCode}" }
            // Size comes from the Content-Length header, else a positive contentLength, else -1
            // for unknown.
            val totalBytes = connection.getHeaderField("Content-Length")?.toLongOrNull()
                ?: connection.contentLength.takeIf { it > 0 }?.toLong()
                ?: -1L
            var downloadedBytes = 0L
            var lastProgress = -1
            BufferedInputStream(connection.inputStream).use { input ->
                FileOutputStream(output).use { out ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        out.write(buffer, 0, read)
                        downloadedBytes += read.toLong()
                        // For example, 1,000,000 of 2,000,000 bytes gives 50; integer division
                        // rounds down, and the result is clamped to 0..100.
                        val progress = if (totalBytes > 0L) {
                            ((downloadedBytes * 100L) / totalBytes).toInt()
                                .coerceIn(0, 100)
                        } else {
                            -1
                        }
                        // With a known size the callback fires only when the percentage changes,
                        // at most 101 times; with an unknown size it fires on every read.
                        if (progress != lastProgress || totalBytes <= 0L) {
                            lastProgress = progress
                            onProgress(progress, downloadedBytes, totalBytes)
                        }
                    }
                }
            }
            // Rejects an empty download before the signature check tries to parse it.
            check(output.exists() && output.length() > 0L) { "安装包为空" }
            // A rejected file is deleted, and error() throws with a message that reaches the
            // failure toast.
            if (!isSignedLikeInstalledApp(output)) {
                output.delete()
                error("安装包签名校验失败")
            }
            return output
        } finally {
            // Runs on success and on failure; the streams are closed earlier by use.
            connection.disconnect()
        }

    }

    private fun installApk(file: File) {
        // The file must lie under a path that the provider registered for this authority shares.
        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI, and NEW_TASK starts it in
            // its own task.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
        }
        val launch =
            runCatching { activity.startActivity(intent) }.exceptionOrNull()
        // A missing installer gets its own message; other failures show the exception text.
        if (launch != null) {
            ToastHelper.showToast(
                activity,
                "启动安装失败：${
                    if (launch is ActivityNotFoundException) "未找到安装器" else launch.message
                        ?: "无法打开安装包"
                }"
            )
        }
    }

    // The archive must be this app and carry the same signing certificates as the installed build
    @Suppress("DEPRECATION")
    private fun isSignedLikeInstalledApp(file: File): Boolean {
        val pm = activity.packageManager
        // A package that cannot be parsed counts as unsigned.
        val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != activity.packageName) return false
        val archiveSignatures = archive.signatures?.takeIf { it.isNotEmpty() } ?: return false
        val installedSignatures = pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            .signatures?.takeIf { it.isNotEmpty() } ?: return false
        // Compared as sets, so order and duplicates do not matter, but every certificate must
        // match.
        return archiveSignatures.toSet() == installedSignatures.toSet()
    }

    private fun postToUi(action: () -> Unit) {
        activity.runOnUiThread {
            // If the activity is finishing or destroyed the action is dropped, so flags that the
            // action would clear stay set.
            if (!activity.isFinishing && !activity.isDestroyed) action()
        }
    }

    /**
     * Adding 0.5 rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * activity.resources.displayMetrics.density + 0.5f).toInt()

    // Replaces characters that are not allowed in file names
    private fun sanitizeFileName(name: String): String {
        // Backslash, slash, colon, asterisk, question mark, double quote, angle brackets and pipe
        // become underscores, e.g. "a/b.apk" becomes "a_b.apk".
        var ifBlank = name.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        if (ifBlank.isBlank()) ifBlank = "adbassist-update.apk"
        // Appends ".apk" unless the name already ends with it in any case, so ".APK" is kept.
        return if (ifBlank.endsWith(".apk", ignoreCase = true)) ifBlank else "$ifBlank.apk"
    }

    /**
     * Sizes below 1 MB use whole units by integer division, e.g. 1536 bytes gives "1 KB", while
     * 3,670,016 bytes gives "3.5 MB".
     */
    private fun formatSize(bytes: Long): String = when {
        bytes < 1024L -> "$bytes B"
        bytes < 1024L * 1024L -> "${bytes / 1024} KB"
        else -> String.format(Locale.CHINESE, "%.1f MB", bytes / 1024f / 1024f)
    }
}
