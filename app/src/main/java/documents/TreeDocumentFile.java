/*
 * Document tree node backed by a DocumentsContract URI. Creation and child listing go through the
 * context's ContentResolver, and every child URI is built against this node's tree URI, with the
 * child taking this node as parent. Name, type and timestamp lookups are delegated to DeviceInfo
 * with the same context and URI.
 */
package documents;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;

public class TreeDocumentFile extends DocumentFile {
    public Context context;
    public Uri uri;

    public TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    /**
     * Null is ignored. Checked exceptions raised while closing are swallowed, but
     * RuntimeExceptions still reach the caller.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                ResourceCloser.closeResource(closeable);
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception exc) {
        }
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        // Returns null when creation fails, so callers must check the result before use.
        Uri result = createDocument(this.context, this.uri, mimeType, displayName);
        if (result != null) {
            return new TreeDocumentFile(this, this.context, result);
        }
        return null;
    }

    public static Uri createDocument(Context context, Uri parentDocumentUri, String mimeType, String displayName) {
        try {
            ContentResolver resolver = context.getContentResolver();
            return DocumentsContract.createDocument(resolver, parentDocumentUri, mimeType, displayName);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return DeviceInfo.queryName(this.context, this.uri);
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public boolean isDirectory() {
        return DeviceInfo.queryIsDirectory(this.context, this.uri);
    }

    @Override
    public boolean isFile() {
        return DeviceInfo.queryIsFile(this.context, this.uri);
    }

    @Override
    public long lastModified() {
        return DeviceInfo.queryLastModified(this.context, this.uri);
    }

    @Override
    public DocumentFile[] listFiles() {
        ContentResolver resolver = this.context.getContentResolver();
        // Children are addressed by this node's document id under the same tree URI.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(this.uri, DocumentsContract.getDocumentId(this.uri));
        ArrayList<Uri> results = new ArrayList<>();
        Cursor c = null;
        // A failed query, including one that yields no cursor, is swallowed, and the children
        // gathered so far are returned, possibly none.
        try {
            // Only the document_id column is requested, so the listing itself carries no names or
            // types.
            c = resolver.query(childrenUri, new String[]{"document_id"}, null, null, null);
            while (true) {
                if (!c.moveToNext()) {
                    break;
                }
                String documentId = c.getString(0);
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(this.uri, documentId);
                results.add(documentUri);
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path; closeQuietly skips it when the query produced
            // none.
            closeQuietly(c);
        }
        Uri[] result = results.toArray(new Uri[results.size()]);
        DocumentFile[] resultFiles = new DocumentFile[result.length];
        for (int i = 0; i < result.length; i++) {
            // Each child keeps this node as its parent.
            resultFiles[i] = new TreeDocumentFile(this, this.context, result[i]);
        }
        return resultFiles;
    }
}
