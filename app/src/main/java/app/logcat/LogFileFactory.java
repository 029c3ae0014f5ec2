/*
 * Opens a UTF-8 text log file for writing and wraps it in a LogFileWriter together with a readable
 * display path. The target is chosen in order: a directory tree picked in preferences, then the
 * shared Downloads collection through MediaStore on API 29 and later, then a folder under the
 * public Downloads directory on older releases. Failures the code checks for throw
 * IllegalStateException, and opening a stream can also throw FileNotFoundException. Only the
 * legacy file path attaches a close callback, which asks the media scanner to index the finished
 * file.
 */
package app.logcat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import app.prefs.AppPreferences;
import documents.DocumentFile;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class LogFileFactory {

    public final Context context;

    public LogFileFactory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final LogFileWriter createLogFile(String fileName) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        AppPreferences prefs = AppPreferences.INSTANCE;
        String treeUriStr = prefs.getFileTreeUri(context);
        // 设置中选了保存目录时写入该目录
        if (!StringsKt.isBlank(treeUriStr)) {
            Uri treeUri = Uri.parse(treeUriStr);
            // A tree URI that cannot be resolved gives null here and aborts before any file is
            // created.
            DocumentFile dir = DocumentFile.fromTreeUri(context, treeUri);
            if (dir == null) {
                throw new IllegalStateException("\u65e0\u6cd5\u6253\u5f00\u8bbe\u7f6e\u4e2d\u7684\u4fdd\u5b58\u76ee\u5f55");
            }
            // The document is created as text/plain inside the chosen tree, and its URI is then
            // opened in "wa" (write, append) mode.
            DocumentFile file = dir.createFile("text/plain", fileName);
            if (file == null) {
                throw new IllegalStateException("\u65e0\u6cd5\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6");
            }
            Uri fileUri = file.getUri();
            OutputStream stream = context.getContentResolver().openOutputStream(fileUri, "wa");
            if (stream == null) {
                throw new IllegalStateException("\u65e0\u6cd5\u5199\u5165\u65e5\u5fd7\u6587\u4ef6");
            }
            String dirPath = prefs.getFileDirName(context);
            // Without a stored directory name, the display path starts from dir.getUri() as a string.
            if (StringsKt.isBlank(dirPath)) {
                dirPath = dir.getUri().toString();
                Intrinsics.checkNotNullExpressionValue(dirPath, "toString(...)");
            }
            // For example, a stored directory name Logs and fileName a.txt give Logs/a.txt.
            String displayPath = dirPath + "/" + fileName;
            // Defaults mask 8 makes LogFileWriter substitute its no-op close callback, so nothing
            // extra runs after closing on this path.
            return new LogFileWriter(fileName, displayPath, new BufferedWriter(new OutputStreamWriter(stream, Charsets.UTF_8)), null, 8, null);
        }

        if (Build.VERSION.SDK_INT >= 29) {
            String downloadsDirectory = Environment.DIRECTORY_DOWNLOADS;
            Intrinsics.checkNotNullExpressionValue(downloadsDirectory, "DIRECTORY_DOWNLOADS");
            String directoryPath = LogPaths.appLogDirectory(downloadsDirectory);
            ContentValues values = new ContentValues();
            values.put("_display_name", fileName);
            values.put("mime_type", "text/plain");
            values.put("relative_path", directoryPath);
            // The row is inserted as pending and flipped to 0 once a stream is open, so the file
            // is published before any log line is written to it.
            values.put("is_pending", 1);
            Uri fileUri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (fileUri == null) {
                throw new IllegalStateException("\u65e0\u6cd5\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6");
            }
            OutputStream stream = context.getContentResolver().openOutputStream(fileUri, "wa");
            if (stream == null) {
                // Deleting the inserted row here means a failed open leaves no pending entry
                // behind.
                context.getContentResolver().delete(fileUri, null, null);
                throw new IllegalStateException("\u65e0\u6cd5\u5199\u5165\u65e5\u5fd7\u6587\u4ef6");
            }
            try {
                ContentValues visible = new ContentValues();
                visible.put("is_pending", 0);
                int updated = context.getContentResolver().update(fileUri, visible, null, null);
                // Zero updated rows means the record could not be made visible; the exception is
                // caught below and triggers the same cleanup.
                if (updated <= 0) {
                    throw new IllegalStateException("\u65e0\u6cd5\u53d1\u5e03\u65e5\u5fd7\u6587\u4ef6");
                }
            } catch (Throwable e) {
                // 发布失败时关闭流并删除已插入的记录
                try {
                    // A close error is swallowed so that the delete and the rethrow of the
                    // original error still happen.
                    stream.close();
                } catch (Throwable closeError) {
                }
                context.getContentResolver().delete(fileUri, null, null);
                throw e;
            }
            // The path is relative to shared storage, built from the Downloads-relative folder and
            // the file name rather than an absolute path.
            String displayPath = directoryPath + "/" + fileName;
            return new LogFileWriter(fileName, displayPath, new BufferedWriter(new OutputStreamWriter(stream, Charsets.UTF_8)), null, 8, null);
        }

        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File appDir = new File(downloadsDir, "AdbAssist");
        // mkdirs is attempted only when the folder is missing; an existing folder is used as is.
        if (!appDir.exists() && !appDir.mkdirs()) {
            throw new IllegalStateException("\u65e0\u6cd5\u521b\u5efa\u65e5\u5fd7\u76ee\u5f55");
        }
        File file = new File(appDir, fileName);
        String displayPath = file.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(displayPath, "getAbsolutePath(...)");
        // FileOutputStream truncates an existing file of the same name, unlike the "wa" modes used
        // above.
        OutputStream stream = new FileOutputStream(file);
        // The callback captures file so the scanner is notified only after the writer has been
        // closed.
        return new LogFileWriter(fileName, displayPath, new OutputStreamWriter(stream, Charsets.UTF_8), () -> notifyMediaScanner(this, file));
    }

    /**
     * Broadcasts a media-scanner request for the file's URI. Returns Unit so it can back the
     * Function0 close callback.
     */
    public static final kotlin.Unit notifyMediaScanner(LogFileFactory factory, File file) {
        factory.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        return kotlin.Unit.INSTANCE;
    }
}
