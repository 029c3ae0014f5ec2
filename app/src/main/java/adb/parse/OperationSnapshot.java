/*
 * Immutable copy of one operation's state, built by OperationManager.snapshotOf and passed to the
 * manager's listener after each change. It carries the display text, byte counts, percent and the
 * foreground and cancellation flags, and compares by value, so two snapshots with the same content
 * are equal.
 */
package adb.parse;

import kotlin.jvm.internal.Intrinsics;

public final class OperationSnapshot {
    /**
     * True once the operation has been sent to the background, and false again after it is brought
     * back to the foreground.
     */
    public final boolean backgrounded;
    /**
     * Already combined by snapshotOf: true only if cancellation is available and not yet
     * requested, so a true value means a cancel call would still act.
     */
    public final boolean cancellationAvailable;
    /**
     * Has no getter here and is read through the public field.
     */
    public final boolean cancellationRequested;
    public final String fileName;
    public final String message;
    /**
     * The manager's id for the operation, counting up from 1.
     */
    public final long operationId;
    /**
     * Null when no positive total byte count is known; otherwise 0 to 100 and not decreasing while
     * the total stays positive.
     */
    public final Integer progressPercent;
    public final String title;
    /**
     * Whatever the last updateProgress passed, including zero or negative values.
     */
    public final long totalBytes;
    public final boolean transferProgress;
    /**
     * Never below zero and never above a non-negative total.
     */
    public final long transferredBytes;

    /**
     * Argument order differs from field order: the byte counts come before the flags and
     * progressPercent is last.
     */
    public OperationSnapshot(long operationId, String title, String message, String fileName, long transferredBytes, long totalBytes, boolean backgrounded, boolean cancellationAvailable, boolean cancellationRequested, boolean transferProgress, Integer progressPercent) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        this.operationId = operationId;
        this.title = title;
        this.message = message;
        this.fileName = fileName;
        this.transferredBytes = transferredBytes;
        this.totalBytes = totalBytes;
        this.backgrounded = backgrounded;
        this.cancellationAvailable = cancellationAvailable;
        this.cancellationRequested = cancellationRequested;
        this.transferProgress = transferProgress;
        this.progressPercent = progressPercent;
    }

    public final long getOperationId() {
        return this.operationId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final long getTransferredBytes() {
        return this.transferredBytes;
    }

    public final long getTotalBytes() {
        return this.totalBytes;
    }

    public final boolean isBackgrounded() {
        return this.backgrounded;
    }

    public final boolean isCancellationAvailable() {
        return this.cancellationAvailable;
    }

    public final boolean isTransferProgress() {
        return this.transferProgress;
    }

    public final Integer getProgressPercent() {
        return this.progressPercent;
    }

    /**
     * Value equality over all eleven fields, which lets a listener compare successive snapshots to
     * tell whether anything changed.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OperationSnapshot)) {
            return false;
        }
        OperationSnapshot snapshot = (OperationSnapshot) other;
        if (this.operationId != snapshot.operationId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, snapshot.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, snapshot.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileName, snapshot.fileName)) {
            return false;
        }
        if (this.transferredBytes != snapshot.transferredBytes) {
            return false;
        }
        if (this.totalBytes != snapshot.totalBytes) {
            return false;
        }
        if (this.backgrounded != snapshot.backgrounded) {
            return false;
        }
        if (this.cancellationAvailable != snapshot.cancellationAvailable) {
            return false;
        }
        if (this.cancellationRequested != snapshot.cancellationRequested) {
            return false;
        }
        if (this.transferProgress != snapshot.transferProgress) {
            return false;
        }
        if (!Intrinsics.areEqual(this.progressPercent, snapshot.progressPercent)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same eleven fields with factor 31, a null percent counting as 0, keeping it
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = (((((((((Long.hashCode(this.operationId) * 31 + this.title.hashCode()) * 31 + this.message.hashCode()) * 31 + this.fileName.hashCode()) * 31
                + Long.hashCode(this.transferredBytes)) * 31 + Long.hashCode(this.totalBytes)) * 31 + Boolean.hashCode(this.backgrounded)) * 31 + Boolean.hashCode(this.cancellationAvailable))
                * 31 + Boolean.hashCode(this.cancellationRequested)) * 31 + Boolean.hashCode(this.transferProgress)) * 31;
        Integer percent = this.progressPercent;
        return result + (percent == null ? 0 : percent.hashCode());
    }

    /**
     * Lists every field by name and value.
     */
    @Override
    public String toString() {
        return "WorkbenchOperationSnapshot(operationId=" + this.operationId + ", title=" + this.title + ", message=" + this.message + ", fileName=" + this.fileName
                + ", transferredBytes=" + this.transferredBytes + ", totalBytes=" + this.totalBytes + ", backgrounded=" + this.backgrounded + ", cancellationAvailable="
                + this.cancellationAvailable + ", cancellationRequested=" + this.cancellationRequested + ", transferProgress=" + this.transferProgress + ", progressPercent=" + this.progressPercent + ")";
    }
}
