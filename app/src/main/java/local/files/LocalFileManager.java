/*
 * Gives file operations confined to one canonical root directory: listing, lookup, create, rename,
 * delete, copy, move, stream access and POSIX permission bits. Each operation that takes a path
 * string first resolves it through resolveExisting or resolveDirectory, which canonicalize it and
 * run ensureWithinRoot against root and rootPrefix. Names for new items pass validateName first.
 * Results come back as LocalDocumentEntry values built by toEntry. Copy and move share one
 * CopyState holding the byte total from sizeOf, the progress and cancel callbacks, and the running
 * counts that copyEntry updates as it recurses.
 */
package local.files;

import android.system.ErrnoException;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class LocalFileManager {
    /**
     * Canonical form of the constructor path; ensureWithinRoot compares canonical paths against
     * it, and delete refuses it.
     */
    public final File root;
    /**
     * Root path with exactly one trailing separator, so the prefix test cannot match a sibling:
     * for root /data/x the prefix is /data/x/, which rejects /data/xy/f.
     */
    public final String rootPrefix;

    public LocalFileManager(String rootPath) {
        try {
            Intrinsics.checkNotNullParameter(rootPath, "rootPath");
            this.root = new File(rootPath).getCanonicalFile();
            String path = this.root.getPath();
            Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
            // Trimming and then adding one separator keeps the filesystem root correct: path /
            // trims to empty and becomes /, not //.
            this.rootPrefix = StringsKt.trimEnd(path, java.io.File.separatorChar) + java.io.File.separator;
        } catch (IOException e) {
            // The IOException from getCanonicalFile leaves the constructor unwrapped, although the
            // constructor declares no checked exception.
            throw rethrow(e);
        }
    }

    public final boolean isAccessible(boolean requireWrite) {
        // The root must exist, be a directory and be readable; writability is checked only when
        // requireWrite is true.
        return this.root.exists() && this.root.isDirectory() && this.root.canRead() && (!requireWrite || this.root.canWrite());
    }

    public static boolean isAccessible$default(LocalFileManager manager, boolean requireWrite, int mask, Object marker) {
        // Mask bit 1 set means no requireWrite was given, so false is used.
        return manager.isAccessible((mask & 1) != 0 ? false : requireWrite);
    }

    public final List<LocalDocumentEntry> listDirectory(String directoryUri) throws IOException {
        Intrinsics.checkNotNullParameter(directoryUri, "directoryUri");
        // resolveExisting throws for a path outside the root or a missing path before the
        // directory test runs.
        File directory = resolveExisting(directoryUri);
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("\u76ee\u6807\u4e0d\u662f\u76ee\u5f55");
        }
        // listFiles returns null on an I/O error, and that becomes an exception rather than an
        // empty list.
        java.io.File[] children = directory.listFiles();
        if (children == null) {
            throw new IllegalStateException("\u65e0\u6cd5\u8bfb\u53d6\u672c\u673a\u76ee\u5f55");
        }
        List<LocalDocumentEntry> entries = new ArrayList<>();
        for (java.io.File child : children) {
            LocalDocumentEntry entry;
            try {
                // Canonical paths resolve symbolic links, so a child link pointing outside the
                // root fails here.
                ensureWithinRoot(child);
                entry = toEntry(child, "");
            } catch (Throwable th) {
                // Children that cannot be resolved inside the root are left out.
                entry = null;
            }
            if (entry != null) {
                entries.add(entry);
            }
        }
        // Directories first, then names ignoring case: entries b.txt, A.txt and directory zeta
        // come out as zeta, A.txt, b.txt.
        return CollectionsKt.sortedWith(entries, new ChainedComparator(new DirectoryFirstComparator(), StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE)));
    }

    public final LocalDocumentEntry find(String directoryUri, String name) throws IOException {
        Intrinsics.checkNotNullParameter(directoryUri, "directoryUri");
        Intrinsics.checkNotNullParameter(name, "name");
        File parent = resolveExisting(directoryUri);
        // validateName rejects separators and dot names, so the child is a direct entry of parent;
        // ensureWithinRoot still catches a link leading out.
        File child = new File(parent, validateName(name));
        ensureWithinRoot(child);
        // A missing child gives null instead of the exception getEntry would throw.
        if (!child.exists()) {
            child = null;
        }
        if (child != null) {
            return toEntry(child, "");
        }
        return null;
    }

    public final LocalDocumentEntry getEntry(String uri) throws IOException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return toEntry(resolveExisting(uri), "");
    }

    public final LocalDocumentEntry createDirectory(String parentUri, String name) throws IOException {
        Intrinsics.checkNotNullParameter(parentUri, "parentUri");
        Intrinsics.checkNotNullParameter(name, "name");
        // A bad name fails before any path is resolved.
        String safeName = validateName(name);
        File parent = resolveDirectory(parentUri);
        File target = new File(parent, safeName);
        ensureWithinRoot(target);
        // An existing directory of that name is returned as is, so repeated calls succeed; an
        // existing file of that name throws.
        if (target.isDirectory()) {
            return toEntry(target, "");
        }
        if (target.exists()) {
            throw new IllegalArgumentException("\u540c\u540d\u6587\u4ef6\u5df2\u5b58\u5728");
        }
        // mkdir creates only the last level; resolveDirectory has already shown that the parent
        // exists and is writable.
        if (!target.mkdir()) {
            throw new IllegalArgumentException("\u65e0\u6cd5\u521b\u5efa\u76ee\u5f55\uff1a" + safeName);
        }
        return toEntry(target, "");
    }

    public final LocalDocumentEntry createFile(String parentUri, String name, String mimeType) throws IOException {
        Intrinsics.checkNotNullParameter(parentUri, "parentUri");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        String safeName = validateName(name);
        File parent = resolveDirectory(parentUri);
        File target = new File(parent, safeName);
        ensureWithinRoot(target);
        // Unlike createDirectory, any existing item of that name throws, directories included.
        if (target.exists()) {
            throw new IllegalArgumentException("\u540c\u540d\u9879\u76ee\u5df2\u5b58\u5728");
        }
        // createNewFile returns false if the file appeared after the exists check, and that case
        // throws too.
        if (!target.createNewFile()) {
            throw new IllegalArgumentException("\u65e0\u6cd5\u521b\u5efa\u6587\u4ef6\uff1a" + safeName);
        }
        // The given mimeType is kept; if it is blank, toEntry guesses one from the name.
        return toEntry(target, mimeType);
    }

    public final LocalDocumentEntry rename(String uri, String newName) throws IOException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(newName, "newName");
        File source = resolveExisting(uri);
        // The item itself must be writable; the parent's writability is not checked.
        if (!source.canWrite()) {
            throw new IllegalArgumentException("\u5f53\u524d\u76ee\u5f55\u53ea\u8bfb");
        }
        File parent = source.getParentFile();
        // getParentFile is null only for a path with no parent, such as the filesystem root.
        if (parent == null) {
            throw new IllegalStateException("\u65e0\u6cd5\u8bfb\u53d6\u7236\u76ee\u5f55");
        }
        String cleanName = validateName(newName);
        // The new name stays in the same parent, so rename never moves an item to another
        // directory.
        File target = new File(parent, cleanName);
        ensureWithinRoot(target);
        if (target.exists()) {
            throw new IllegalArgumentException("\u540c\u540d\u9879\u76ee\u5df2\u5b58\u5728");
        }
        // renameTo reports failure by returning false rather than by throwing.
        if (!source.renameTo(target)) {
            throw new IllegalArgumentException("\u91cd\u547d\u540d\u5931\u8d25");
        }
        return toEntry(target, "");
    }

    public final boolean delete(String uri) throws IOException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        File target = resolveExisting(uri);
        // Both sides are canonical, so any alias path that resolves to the root is also refused.
        if (Intrinsics.areEqual(target, this.root)) {
            throw new IllegalArgumentException("\u4e0d\u80fd\u5220\u9664\u672c\u673a\u5b58\u50a8\u6839\u76ee\u5f55");
        }
        if (!target.canWrite()) {
            throw new IllegalArgumentException("\u5f53\u524d\u76ee\u5f55\u53ea\u8bfb");
        }
        // A false result means deletion stopped part way; items already removed stay removed.
        return deleteRecursive(target);
    }

    public final LocalCopyResult copy(String sourceUri, String destinationParentUri, Function3<String, Long, Long, Unit> onProgress, Function0<Boolean> isCancelled) throws IOException {
        Intrinsics.checkNotNullParameter(sourceUri, "sourceUri");
        Intrinsics.checkNotNullParameter(destinationParentUri, "destinationParentUri");
        Intrinsics.checkNotNullParameter(onProgress, "onProgress");
        Intrinsics.checkNotNullParameter(isCancelled, "isCancelled");
        File source = resolveExisting(sourceUri);
        File destinationParent = resolveDirectory(destinationParentUri);
        // Mask 56 (8+16+32) starts files, directories and transferredBytes at 0; totalBytes is -1
        // when any directory under source cannot be listed or the sum overflows.
        CopyState state = new CopyState(sizeOf(source), onProgress, isCancelled, 0, 0, 0L, 56, null);
        copyEntry(source, destinationParent, state);
        // Counts cover everything copyEntry finished, and a copied source directory counts itself
        // as one directory.
        return new LocalCopyResult(state.getFiles(), state.getDirectories(), state.getTransferredBytes());
    }

    public final LocalCopyResult move(String sourceUri, String sourceParentUri, String destinationParentUri, Function3<String, Long, Long, Unit> onProgress, Function0<Boolean> isCancelled) throws IOException {
        Intrinsics.checkNotNullParameter(sourceUri, "sourceUri");
        Intrinsics.checkNotNullParameter(sourceParentUri, "sourceParentUri");
        Intrinsics.checkNotNullParameter(destinationParentUri, "destinationParentUri");
        Intrinsics.checkNotNullParameter(onProgress, "onProgress");
        Intrinsics.checkNotNullParameter(isCancelled, "isCancelled");
        File source = resolveExisting(sourceUri);
        File sourceParent = resolveDirectory(sourceParentUri);
        File canonicalParent = source.getParentFile();
        // Checks the caller's source parent against the real parent by canonical file; a null
        // parent never matches.
        if (!Intrinsics.areEqual(canonicalParent != null ? canonicalParent.getCanonicalFile() : null, sourceParent)) {
            throw new IllegalArgumentException("\u6e90\u76ee\u5f55\u4e0d\u5339\u914d");
        }
        File destinationParent = resolveDirectory(destinationParentUri);
        // The item keeps its own name in the destination.
        File target = new File(destinationParent, source.getName());
        ensureWithinRoot(target);
        if (target.exists()) {
            throw new IllegalArgumentException("\u540c\u540d\u9879\u76ee\u5df2\u5b58\u5728");
        }
        if (source.renameTo(target)) {
            // A successful rename counts as one file with its length, or one directory with 0
            // bytes whatever it contains, and makes no progress calls.
            return new LocalCopyResult(target.isFile() ? 1 : 0, target.isDirectory() ? 1 : 0, target.isFile() ? RangesKt.coerceAtLeast(target.length(), 0L) : 0L);
        }
        // A plain rename failed (e.g. across file systems), so copy and then delete the source.
        LocalCopyResult result = copy(sourceUri, destinationParentUri, onProgress, isCancelled);
        // If cancellation is signalled after the copy finished, the copied tree stays, the source
        // is kept, and this throws.
        if (isCancelled.invoke().booleanValue()) {
            throw new IllegalStateException("\u4efb\u52a1\u5df2\u53d6\u6d88");
        }
        // The source is deleted only after a full copy; if deletion fails, both copies remain and
        // an exception is thrown.
        if (deleteRecursive(source)) {
            return result;
        }
        throw new IllegalArgumentException("\u590d\u5236\u6210\u529f\uff0c\u4f46\u65e0\u6cd5\u5220\u9664\u6e90\u9879\u76ee");
    }

    public final java.io.InputStream openRead(String uri) throws IOException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // The caller owns the stream and must close it.
        return new java.io.FileInputStream(resolveExisting(uri));
    }

    public final java.io.OutputStream openWrite(String uri, boolean append) throws IOException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // The file must already exist; this never creates one.
        File file = resolveExisting(uri);
        if (file.isDirectory()) {
            throw new IllegalArgumentException("\u76ee\u6807\u4e0d\u662f\u6587\u4ef6");
        }
        // With append false the file is truncated when opened.
        return new java.io.FileOutputStream(file, append);
    }

    public static java.io.OutputStream openWrite$default(LocalFileManager manager, String uri, boolean append, int mask, Object marker) throws IOException {
        // Mask bit 2 stands for append; when it is set, append defaults to true.
        return manager.openWrite(uri, (mask & 2) != 0 ? true : append);
    }

    public final int getPermissions(String uri) throws ErrnoException, IOException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // Masking with 511 (octal 0777) keeps only the rwx bits: an st_mode of octal 100644 gives
        // 0644, which is decimal 420.
        return android.system.Os.stat(resolveExisting(uri).getAbsolutePath()).st_mode & 511;
    }

    public final LocalDocumentEntry setPermissions(String uri, int mode) throws ErrnoException, IOException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        File file = resolveExisting(uri);
        // Bits above 0777 are dropped, so 04755 is applied as 0755; the entry is rebuilt so it
        // shows the new canWrite.
        android.system.Os.chmod(file.getAbsolutePath(), mode & 511);
        return toEntry(file, "");
    }

    // Returns -1 when a directory cannot be listed or the total would overflow.
    public final long sizeOf(File file) throws IOException {
        // Every level, each child included, is checked against the root, so a link leading out
        // throws rather than being counted.
        ensureWithinRoot(file);
        if (file.isFile()) {
            // Negative lengths are clamped to 0.
            return RangesKt.coerceAtLeast(file.length(), 0L);
        }
        // Anything that is not a plain file gets listed; a missing path or an unlistable directory
        // yields null and so -1.
        File[] children = file.listFiles();
        if (children == null) {
            return -1L;
        }
        long total = 0;
        for (File child : children) {
            long childSize = sizeOf(child);
            // A child of -1 makes the whole result -1; the subtraction tests for overflow without
            // causing it: total Long.MAX_VALUE-5 with child 10 fails because 5 < 10.
            if (childSize < 0 || Long.MAX_VALUE - total < childSize) {
                return -1L;
            }
            total += childSize;
        }
        return total;
    }

    public final void copyEntry(File source, File destinationParent, CopyState state) throws IOException {
        // Cancellation is checked at every entry, so a large tree stops between items as well as
        // inside the byte loop.
        if (state.getCancelCheck().invoke().booleanValue()) {
            throw new IllegalStateException("\u4efb\u52a1\u5df2\u53d6\u6d88");
        }
        ensureWithinRoot(source);
        File target = new File(destinationParent, source.getName());
        // Source and target are both checked at each level, so the recursion cannot write outside
        // the root.
        ensureWithinRoot(target);
        if (source.isDirectory()) {
            // A non-directory at the target path is deleted and replaced by a directory; an
            // existing directory is merged into.
            if (target.exists() && !target.isDirectory() && !deleteRecursive(target)) {
                throw new IllegalArgumentException("\u65e0\u6cd5\u66ff\u6362\uff1a" + source.getName());
            }
            if (!target.isDirectory() && !target.mkdir()) {
                throw new IllegalArgumentException("\u65e0\u6cd5\u521b\u5efa\u76ee\u5f55\uff1a" + source.getName());
            }
            // The directory counts once it is created or found, before its children are copied.
            state.setDirectories(state.getDirectories() + 1);
            java.io.File[] children = source.listFiles();
            if (children == null) {
                throw new IllegalStateException("\u65e0\u6cd5\u8bfb\u53d6\u76ee\u5f55\uff1a" + source.getName());
            }
            for (java.io.File child : children) {
                Intrinsics.checkNotNull(child);
                copyEntry(child, target, state);
            }
            return;
        }
        // Equal canonical paths mean the target is the source, as when a file is copied into its
        // own folder; the deletion below would otherwise remove the source.
        if (target.getCanonicalFile().equals(source.getCanonicalFile())) {
            throw new IllegalArgumentException("\u540c\u540d\u9879\u76ee\u5df2\u5b58\u5728");
        }
        // An existing target file other than the source itself is replaced without asking.
        if (target.exists() && !deleteRecursive(target)) {
            throw new IllegalArgumentException("\u65e0\u6cd5\u66ff\u6362\uff1a" + source.getName());
        }
        java.io.FileInputStream input = new java.io.FileInputStream(source);
        try {
            java.io.FileOutputStream output = new java.io.FileOutputStream(target, false);
            try {
                // Copies in 8192-byte chunks and asks for cancellation before each read.
                byte[] buffer = new byte[8192];
                boolean finished = false;
                while (!state.getCancelCheck().invoke().booleanValue()) {
                    int read = input.read(buffer);
                    // read returns -1 at end of stream, and only then is the copy marked finished.
                    if (read < 0) {
                        output.flush();
                        finished = true;
                        break;
                    }
                    output.write(buffer, 0, read);
                    // transferredBytes accumulates across all files; progress reports the current
                    // file name with the running and total bytes, and the total may be -1 from
                    // sizeOf.
                    state.setTransferredBytes(state.getTransferredBytes() + read);
                    Function3<String, Long, Long, Unit> onProgress = state.getOnProgress();
                    String name = source.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    onProgress.invoke(name, state.getTransferredBytes(), state.getTotalBytes());
                }
                if (!finished) {
                    // Cancellation mid-file leaves the partly written target on disk.
                    throw new IllegalStateException("\u4efb\u52a1\u5df2\u53d6\u6d88");
                }
            } catch (Throwable e) {
                // closeFinally closes output and attaches any close failure to e before e is
                // rethrown; output is always closed before input.
                CloseableKt.closeFinally(output, e);
                throw e;
            }
            CloseableKt.closeFinally(output, null);
        } catch (Throwable e) {
            CloseableKt.closeFinally(input, e);
            throw e;
        }
        CloseableKt.closeFinally(input, null);
        // A file is counted only after both streams close without error.
        state.setFiles(state.getFiles() + 1);
    }

    public final boolean deleteRecursive(File file) throws IOException {
        // Each level is checked, so a child whose canonical path leads out of the root throws
        // instead of returning false.
        ensureWithinRoot(file);
        // Directories are emptied depth first; the first child that fails stops the walk and
        // leaves the later children in place.
        if (file.isDirectory()) {
            java.io.File[] children = file.listFiles();
            if (children == null) {
                return false;
            }
            for (java.io.File child : children) {
                Intrinsics.checkNotNull(child);
                if (!deleteRecursive(child)) {
                    return false;
                }
            }
        }
        // For a plain file or an emptied directory, delete signals failure by returning false, not
        // by throwing.
        return file.delete();
    }

    public final LocalDocumentEntry toEntry(File file, String mime) {
        String path = file.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
        String name = file.getName();
        // A path with an empty name, such as the filesystem root, is shown as /.
        String strIfBlank = StringsKt.isBlank(name) ? "/" : name;
        Intrinsics.checkNotNullExpressionValue(strIfBlank, "ifBlank(...)");
        // A blank mime is guessed from the file name's extension, or left empty when there is no
        // guess; photo.jpg gives image/jpeg.
        if (StringsKt.isBlank(mime)) {
            String strGuessContentTypeFromName = URLConnection.guessContentTypeFromName(file.getName());
            if (strGuessContentTypeFromName != null) {
                mime = strGuessContentTypeFromName;
            } else {
                mime = "";
            }
        }
        // Directories report size 0; length, lastModified and canWrite are read now, so the entry
        // is a snapshot.
        return new LocalDocumentEntry(path, strIfBlank, mime, file.isDirectory(), file.isDirectory() ? 0L : file.length(), file.lastModified(), file.canWrite());
    }

    public static LocalDocumentEntry toEntry$default(LocalFileManager manager, File file, String mime, int mask, Object marker) {
        // Mask bit 2 stands for mime; when it is set, a blank mime is passed so that one is
        // guessed.
        return manager.toEntry(file, (mask & 2) != 0 ? "" : mime);
    }

    public final File resolveExisting(String uri) throws IOException {
        // The string is treated as a filesystem path, not parsed as a URI; canonicalizing resolves
        // ., .. and links before the root check.
        File file = new File(uri).getCanonicalFile();
        Intrinsics.checkNotNull(file);
        // The root check runs before the existence check, so a path outside the root throws even
        // when it is missing.
        ensureWithinRoot(file);
        if (!file.exists()) {
            file = null;
        }
        if (file != null) {
            return file;
        }
        throw new IllegalStateException("\u672c\u673a\u6587\u4ef6\u4e0d\u5b58\u5728\u6216\u6743\u9650\u5df2\u5931\u6548");
    }

    public final File resolveDirectory(String uri) throws IOException {
        File file = resolveExisting(uri);
        // Used for every parent that will be written into, so it also demands write access.
        if (!file.isDirectory()) {
            throw new IllegalArgumentException("\u76ee\u6807\u4e0d\u662f\u76ee\u5f55");
        }
        if (!file.canWrite()) {
            throw new IllegalArgumentException("\u5f53\u524d\u76ee\u5f55\u53ea\u8bfb");
        }
        return file;
    }

    public final void ensureWithinRoot(File file) throws IOException {
        // Canonical form is needed because a path like root/a/../../etc would pass a plain prefix
        // test.
        File canonical = file.getCanonicalFile();
        if (Intrinsics.areEqual(canonical, this.root)) {
            return;
        }
        String path = canonical.getPath();
        Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
        // Case-sensitive prefix test against rootPrefix, which ends in a separator.
        if (StringsKt.startsWith(path, this.rootPrefix, false)) {
            return;
        }
        throw new IllegalArgumentException("\u6587\u4ef6\u4e0d\u5728\u672c\u673a\u5b58\u50a8\u6839\u76ee\u5f55\u5185");
    }

    public final String validateName(String name) {
        // Whitespace at both ends is removed: ' a.txt ' becomes 'a.txt', while ' .. ' is rejected.
        String clean = StringsKt.trim(name).toString();
        // Blocking separators and dot names keeps the result a single entry name inside its
        // parent.
        if (clean.length() <= 0 || Intrinsics.areEqual(clean, ".") || Intrinsics.areEqual(clean, "..") || StringsKt.contains(clean, '/', false) || StringsKt.contains(clean, '\\', false)) {
            throw new IllegalArgumentException("\u8bf7\u8f93\u5165\u6709\u6548\u540d\u79f0");
        }
        return clean;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Mutable state shared by one copy across all recursive copyEntry calls; its counters grow as
     * items complete.
     */
    public static final class CopyState {
        public final Function0<Boolean> isCancelled;
        public final long totalBytes;
        public final Function3<String, Long, Long, Unit> onProgress;
        public int files;
        public int directories;
        public long transferredBytes;

        public CopyState(long totalBytes, Function3<String, Long, Long, Unit> onProgress, Function0<Boolean> isCancelled, int files, int directories, long transferredBytes) {
            Intrinsics.checkNotNullParameter(onProgress, "onProgress");
            Intrinsics.checkNotNullParameter(isCancelled, "isCancelled");
            this.totalBytes = totalBytes;
            this.onProgress = onProgress;
            this.isCancelled = isCancelled;
            this.files = files;
            this.directories = directories;
            this.transferredBytes = transferredBytes;
        }

        public CopyState(long totalBytes, Function3<String, Long, Long, Unit> onProgress, Function0<Boolean> isCancelled, int files, int directories, long transferredBytes, int mask, DefaultConstructorMarker marker) {
            // Mask bits 8, 16 and 32 give defaults of 0 for files, directories and
            // transferredBytes; copy passes 56 to set all three.
            this(totalBytes, onProgress, isCancelled, (mask & 8) != 0 ? 0 : files, (mask & 0x10) != 0 ? 0 : directories, (mask & 0x20) != 0 ? 0L : transferredBytes);
        }

        public final long getTotalBytes() {
            return this.totalBytes;
        }

        public final Function3<String, Long, Long, Unit> getOnProgress() {
            return this.onProgress;
        }

        public final Function0<Boolean> getCancelCheck() {
            return this.isCancelled;
        }

        public final int getFiles() {
            return this.files;
        }

        public final void setFiles(int i) {
            this.files = i;
        }

        public final int getDirectories() {
            return this.directories;
        }

        public final void setDirectories(int i) {
            this.directories = i;
        }

        public final long getTransferredBytes() {
            return this.transferredBytes;
        }

        public final void setTransferredBytes(long j) {
            this.transferredBytes = j;
        }

        public String toString() {
            return "CopyState(totalBytes=" + this.totalBytes + ", onProgress=" + this.onProgress + ", isCancelled=" + this.isCancelled + ", files=" + this.files + ", directories=" + this.directories + ", transferredBytes=" + this.transferredBytes + ")";
        }

        /**
         * The hash includes the mutable counters, so it changes while a copy runs.
         */
        public int hashCode() {
            return (((((((((Long.hashCode(this.totalBytes) * 31) + this.onProgress.hashCode()) * 31) + this.isCancelled.hashCode()) * 31) + Integer.hashCode(this.files)) * 31) + Integer.hashCode(this.directories)) * 31) + Long.hashCode(this.transferredBytes);
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CopyState)) {
                return false;
            }
            CopyState state = (CopyState) other;
            if (this.totalBytes != state.totalBytes) {
                return false;
            }
            // Callbacks are compared with their own equals.
            if (!Intrinsics.areEqual(this.onProgress, state.onProgress)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.isCancelled, state.isCancelled)) {
                return false;
            }
            if (this.files != state.files) {
                return false;
            }
            if (this.directories != state.directories) {
                return false;
            }
            return this.transferredBytes == state.transferredBytes;
        }
    }
}
