/*
 * Abstract node in a document tree. Each node keeps its parent, and subclasses supply naming,
 * listing, type queries and file creation. fromTreeUri builds a root node with no parent.
 */
package documents;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    public final DocumentFile parent;

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract String getName();

    public abstract Uri getUri();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract long lastModified();

    public abstract DocumentFile[] listFiles();

    public DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
        // If the URI already names a document inside the tree, that document becomes the root;
        // otherwise the tree's own root document is used.
        String docId = DocumentsContract.isDocumentUri(context, treeUri) ? DocumentsContract.getDocumentId(treeUri) : treeDocId;
        return new TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, docId));
    }

    public DocumentFile findFile(String displayName) {
        for (DocumentFile doc : listFiles()) {
            // A linear, case-sensitive scan that returns the first child with exactly this name,
            // or null when none matches.
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }
}
