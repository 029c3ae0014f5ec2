package documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

/** Reads one column of a document through DocumentsContract, for TreeDocumentFile. */
public abstract class DeviceInfo {
    public static String queryName(Context context, Uri uri) {
        return queryString(context, uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    public static boolean queryIsDirectory(Context context, Uri uri) {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(queryString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE));
    }

    // A document is a file when it has a MIME type and is not a directory.
    public static boolean queryIsFile(Context context, Uri uri) {
        String type = queryString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE);
        return !DocumentsContract.Document.MIME_TYPE_DIR.equals(type) && !TextUtils.isEmpty(type);
    }

    public static long queryLastModified(Context context, Uri uri) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null);
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        } catch (Exception e) {
            return 0L;
        } finally {
            TreeDocumentFile.closeQuietly(c);
        }
    }

    // null when the provider has no such document or column.
    private static String queryString(Context context, Uri uri, String column) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            TreeDocumentFile.closeQuietly(c);
        }
    }
}
