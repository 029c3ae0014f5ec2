/*
 * Immutable value holding the totals of a local copy: the counts of files and directories and the
 * number of bytes transferred, with value equality over all three.
 */
package local.files;

public final class LocalCopyResult {
    public final int directories;
    public final int files;
    public final long transferredBytes;

    /**
     * Parameters take files before directories, the reverse of the field declaration order, so
     * positional callers must pass the file count first.
     */
    public LocalCopyResult(int files, int directories, long transferredBytes) {
        this.files = files;
        this.directories = directories;
        this.transferredBytes = transferredBytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalCopyResult)) {
            return false;
        }
        LocalCopyResult localCopyResult = (LocalCopyResult) obj;
        if (this.files != localCopyResult.files || this.directories != localCopyResult.directories || this.transferredBytes != localCopyResult.transferredBytes) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the multiplier 31 in the same order equals compares them,
        // so equal results hash alike.
        return (((Integer.hashCode(this.files) * 31) + Integer.hashCode(this.directories)) * 31) + Long.hashCode(this.transferredBytes);
    }

    @Override
    public String toString() {
        return "LocalCopyResult(files=" + this.files + ", directories=" + this.directories + ", transferredBytes=" + this.transferredBytes + ")";
    }
}
