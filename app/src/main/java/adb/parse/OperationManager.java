/*
 * Tracks long-running operations by numeric id, with at most one in the foreground (the active id)
 * and others moved to the background, and pushes a fresh OperationSnapshot to the listener after
 * each change. createOperation registers an entry, updateOperation and updateProgress refresh its
 * text and byte counts, and remove ends it. Cancellation uses per-operation flags plus an optional
 * action: attachCancelAction stores the action, and cancel, cancelAll or cancelWithResult flip the
 * flags under the lock and invoke the taken action only after releasing it. Each mutator that
 * notifies calls notifyChanged inside the monitor, so the listener runs while the lock is held.
 */
package adb.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class OperationManager {
    /**
     * Id of the foreground operation, or null when none is; createOperation refuses to start
     * another while this is set.
     */
    public Long activeOperationId;
    /**
     * Last id handed out; ids start at 1 because it is incremented before use.
     */
    public long lastOperationId;
    /**
     * Receives the current snapshot, or null once the map is empty, after every notifying change.
     */
    public final Function1<OperationSnapshot, Unit> onSnapshotChanged;
    /**
     * Operations keyed by id in insertion order, so currentSnapshot falls back to the oldest
     * remaining entry when none is active.
     */
    public final LinkedHashMap<Long, Operation> operations;

    public OperationManager(Function1<OperationSnapshot, Unit> onSnapshotChanged) {
        Intrinsics.checkNotNullParameter(onSnapshotChanged, "onSnapshotChanged");
        this.onSnapshotChanged = onSnapshotChanged;
        this.operations = new LinkedHashMap<>();
    }

    // Falls back to a no-op listener when bit 0 of the mask is set.
    public OperationManager(Function1 onSnapshotChanged, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? snapshot -> onSnapshotChanged_delegate$lambda$0(snapshot) : onSnapshotChanged);
    }

    /**
     * No-op listener used by the defaulting constructor.
     */
    public static final Unit onSnapshotChanged_delegate$lambda$0(OperationSnapshot it) {
        return Unit.INSTANCE;
    }

    /**
     * Returns the new id, or null with no change when an operation is already active. Example:
     * with lastOperationId 3 and nothing active, the entry gets id 4, becomes active and the
     * listener sees its snapshot. The 4064 mask sets bits 32 through 2048, so the trailing
     * Operation arguments take their defaults: zero bytes, no percent, foreground, cancellation
     * available, not requested, no action.
     */
    public final synchronized Long createOperation(String title, String message, String fileName, boolean transferProgress) {
        Long createdId;
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        if (this.activeOperationId != null) {
            createdId = null;
        } else {
            this.lastOperationId++;
            long operationId = this.lastOperationId;
            this.operations.put(Long.valueOf(operationId), new Operation(operationId, title, message, fileName, transferProgress, 0L, 0L, null, false, false, false, null, 4064, null));
            this.activeOperationId = Long.valueOf(operationId);
            notifyChanged();
            createdId = Long.valueOf(operationId);
        }
        return createdId;
    }

    /**
     * Stores the action to run on cancel; if cancellation was already requested the action is not
     * stored but invoked right away. Returns false only when the id is unknown.
     */
    public final boolean attachCancelAction(long operationId, Function0 action) {
        Operation operation;
        boolean shouldRunImmediately;
        Intrinsics.checkNotNullParameter(action, "action");
        synchronized (this) {
            operation = this.operations.get(Long.valueOf(operationId));
            shouldRunImmediately = false;
            if (operation == null) {
                return false;
            }
            if (operation.isCancellationRequested()) {
                shouldRunImmediately = true;
            } else {
                operation.setCancellationAction(action);
            }
        }
        // Invoked after leaving the synchronized block, so the action runs without the manager's
        // lock.
        if (shouldRunImmediately) {
            action.invoke();
            return true;
        }
        return true;
    }

    /**
     * Drops the stored action without notifying the listener; snapshots do not include the action,
     * and the availability flags are left as they are.
     */
    public final synchronized boolean clearAction(long operationId) {
        Operation operation = this.operations.get(Long.valueOf(operationId));
        if (operation == null) {
            return false;
        }
        operation.setCancellationAction(null);
        return true;
    }

    /**
     * Takes no lock of its own; within this class it is reached from activeSnapshot and from
     * notifyChanged inside locked mutators. Picks the active operation, else the first entry in
     * insertion order (which may be a backgrounded one), else null when the map is empty.
     */
    public final OperationSnapshot currentSnapshot() {
        Operation operation;
        Long activeId = this.activeOperationId;
        if (activeId != null) {
            operation = this.operations.get(Long.valueOf(activeId.longValue()));
        } else {
            operation = null;
        }
        if (operation == null) {
            Collection<Operation> values = this.operations.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            operation = CollectionsKt.firstOrNull(values);
        }
        if (operation != null) {
            return snapshotOf(operation);
        }
        return null;
    }

    /**
     * Marks cancellation unavailable, so later cancel calls return false and cancelWithResult
     * reports WAITING; the stored action is kept and the listener is notified.
     */
    public final synchronized boolean disableCancellation(long operationId) {
        Operation operation = this.operations.get(Long.valueOf(operationId));
        if (operation == null) {
            return false;
        }
        operation.setCancellationAvailable(false);
        notifyChanged();
        return true;
    }

    /**
     * Removes the entry and clears the active id if it pointed here. The result is BACKGROUND when
     * the entry's backgrounded flag was set and DIALOG otherwise; null means the id was unknown
     * and nothing is notified.
     */
    public final synchronized OperationRemovalTarget remove(long operationId) {
        Operation removed = this.operations.remove(Long.valueOf(operationId));
        if (removed == null) {
            return null;
        }
        Long activeId = this.activeOperationId;
        if (activeId != null && activeId.longValue() == operationId) {
            this.activeOperationId = null;
        }
        notifyChanged();
        return removed.isBackgrounded() ? OperationRemovalTarget.BACKGROUND : OperationRemovalTarget.DIALOG;
    }

    public final synchronized Long getActiveOperationId() {
        return this.activeOperationId;
    }

    public final synchronized boolean contains(long operationId) {
        return this.operations.containsKey(Long.valueOf(operationId));
    }

    public final synchronized boolean isCancellationRequested(long operationId) {
        Operation operation;
        operation = this.operations.get(Long.valueOf(operationId));
        return operation != null && operation.isCancellationRequested();
    }

    public final synchronized boolean isActive(long operationId) {
        Long activeId;
        activeId = this.activeOperationId;
        return activeId != null && activeId.longValue() == operationId;
    }

    /**
     * The snapshot passed on may be null after the last operation is removed.
     */
    public final void notifyChanged() {
        this.onSnapshotChanged.invoke(currentSnapshot());
    }

    /**
     * Succeeds only when no operation is active or this one already is; if another operation holds
     * the foreground, or the id is unknown, it returns null and changes nothing. On success the
     * entry is un-backgrounded and becomes active.
     */
    public final synchronized OperationSnapshot bringToForeground(long operationId) {
        Long activeId;
        Operation operation;
        activeId = this.activeOperationId;
        if (activeId != null && (activeId == null || activeId.longValue() != operationId)) {
            operation = null;
        } else {
            operation = this.operations.get(Long.valueOf(operationId));
        }
        if (operation == null) {
            return null;
        }
        operation.setBackgrounded(false);
        this.activeOperationId = Long.valueOf(operationId);
        notifyChanged();
        return snapshotOf(operation);
    }

    /**
     * Returns false when the id is unknown or cancellation is unavailable or already requested;
     * otherwise marks it requested, disables further cancel, notifies, takes the action out of the
     * entry and returns true whether or not an action was attached. Taking the action out keeps a
     * second cancel from invoking it again.
     */
    public final boolean cancel(long operationId) {
        Function0 action;
        synchronized (this) {
            Operation operation = this.operations.get(Long.valueOf(operationId));
            if (operation == null) {
                return false;
            }
            if (operation.isCancellationAvailable() && !operation.isCancellationRequested()) {
                operation.setCancellationRequested(true);
                operation.setCancellationAvailable(false);
                notifyChanged();
                action = operation.getCancellationAction();
                operation.setCancellationAction(null);
            } else {
                return false;
            }
        }
        // Runs outside the lock; an exception from the action reaches the caller after the state
        // change is already recorded and notified.
        if (action != null) {
            action.invoke();
            return true;
        }
        return true;
    }

    /**
     * Requests cancellation of every entry that still allows it, collecting their actions under
     * the lock; the listener is notified once, even if no entry changed.
     */
    public final void cancelAll() {
        ArrayList<Function0> actions;
        synchronized (this) {
            Collection<Operation> values = this.operations.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            actions = new ArrayList<>();
            for (Operation operation : values) {
                Function0 action = null;
                if (operation.isCancellationAvailable() && !operation.isCancellationRequested()) {
                    operation.setCancellationRequested(true);
                    operation.setCancellationAvailable(false);
                    action = operation.getCancellationAction();
                    operation.setCancellationAction(null);
                }
                if (action != null) {
                    actions.add(action);
                }
            }
            notifyChanged();
        }
        // Each action runs on its own; a failing one does not stop the rest.
        for (Function0 action : actions) {
            try {
                action.invoke();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Backgrounds the operation and releases the foreground before deciding the outcome. An entry
     * already requested, or still cancellable, yields CANCELLING, and the latter also takes and
     * runs its action; an entry whose cancellation was disabled yields WAITING. Returns null for
     * an unknown id.
     */
    public final CancelStatus cancelWithResult(long operationId) {
        Function0 action;
        CancelStatus cancelStatus;
        synchronized (this) {
            Operation operation = this.operations.get(Long.valueOf(operationId));
            if (operation == null) {
                return null;
            }
            action = null;
            operation.setBackgrounded(true);
            Long activeId = this.activeOperationId;
            if (activeId != null && activeId.longValue() == operationId) {
                this.activeOperationId = null;
            }
            if (operation.isCancellationRequested()) {
                cancelStatus = CancelStatus.CANCELLING;
            } else if (operation.isCancellationAvailable()) {
                operation.setCancellationRequested(true);
                operation.setCancellationAvailable(false);
                cancelStatus = CancelStatus.CANCELLING;
                action = operation.getCancellationAction();
                operation.setCancellationAction(null);
            } else {
                cancelStatus = CancelStatus.WAITING;
            }
            notifyChanged();
        }
        // The status is fixed before this call, so the action's own outcome does not change what
        // is returned.
        if (action != null) {
            action.invoke();
        }
        return cancelStatus;
    }

    /**
     * Backgrounds without cancelling; clearing the active id lets createOperation start a new one
     * while this entry stays in the map.
     */
    public final synchronized boolean moveToBackground(long operationId) {
        Long activeId;
        Operation operation = this.operations.get(Long.valueOf(operationId));
        if (operation == null) {
            return false;
        }
        operation.setBackgrounded(true);
        activeId = this.activeOperationId;
        if (activeId != null && activeId.longValue() == operationId) {
            this.activeOperationId = null;
        }
        notifyChanged();
        return true;
    }

    /**
     * Locked wrapper around currentSnapshot for outside callers.
     */
    public final synchronized OperationSnapshot activeSnapshot() {
        return currentSnapshot();
    }

    /**
     * The snapshot's cancellationAvailable is true only when cancel would still act: available and
     * not yet requested.
     */
    public final OperationSnapshot snapshotOf(Operation operation) {
        return new OperationSnapshot(operation.getId(), operation.getTitle(), operation.getMessage(), operation.getFileName(), operation.getTransferredBytes(), operation.getTotalBytes(), operation.isBackgrounded(), operation.isCancellationAvailable() && !operation.isCancellationRequested(), operation.isCancellationRequested(), operation.isTransferProgress(), operation.getProgressPercent());
    }

    /**
     * A null fileName keeps the previous name, while title and message are always replaced.
     * Returns false for an unknown id.
     */
    public final synchronized boolean updateOperation(long operationId, String title, String message, String fileName) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Operation operation = this.operations.get(Long.valueOf(operationId));
        if (operation == null) {
            return false;
        }
        operation.setTitle(title);
        operation.setMessage(message);
        if (fileName != null) {
            operation.setFileName(fileName);
        }
        notifyChanged();
        return true;
    }

    /**
     * Mask bit 8 covers the fourth argument and defaults fileName to null, so the stored name is
     * left unchanged.
     */
    public static boolean updateOperation$default(OperationManager manager, long operationId, String title, String message, String fileName, int mask, Object marker) {
        if ((mask & 8) != 0) {
            fileName = null;
        }
        return manager.updateOperation(operationId, title, message, fileName);
    }

    /**
     * Keeps transferred bytes non-decreasing and within the total, and keeps the percent
     * non-decreasing while a positive total is known.
     */
    public final synchronized boolean updateProgress(long operationId, long transferredBytes, long totalBytes) {
        Operation operation = this.operations.get(Long.valueOf(operationId));
        if (operation == null) {
            return false;
        }
        // Negative counts are treated as zero.
        long nonNegative = RangesKt.coerceAtLeast(transferredBytes, 0L);
        operation.setTotalBytes(totalBytes);
        // A smaller report than the stored count leaves the stored count in place.
        long transferred = Math.max(operation.getTransferredBytes(), nonNegative);
        // A negative total skips the upper bound, so the count can grow freely.
        if (totalBytes >= 0) {
            transferred = RangesKt.coerceAtMost(transferred, totalBytes);
        }
        operation.setTransferredBytes(transferred);
        // Example: a total of 200 and a stored 50 bytes give 50*100/200 = 25; if the stored
        // percent was already 30 it stays 30. A total of zero or less clears the percent.
        if (totalBytes > 0) {
            int percent = (int) RangesKt.coerceIn((operation.getTransferredBytes() * 100) / totalBytes, 0L, 100L);
            Integer progressPercent = operation.getProgressPercent();
            operation.setProgressPercent(Integer.valueOf(Math.max(progressPercent != null ? progressPercent.intValue() : 0, percent)));
        } else {
            operation.setProgressPercent(null);
        }
        notifyChanged();
        return true;
    }

    /**
     * Mutable record of one operation, kept in the manager's map; listeners see its state through
     * OperationSnapshot copies built by snapshotOf.
     */
    public static final class Operation {
        public boolean backgrounded;
        /**
         * Invoked on cancel; the manager takes it out and nulls it when it triggers cancellation.
         */
        public Function0 cancellationAction;
        /**
         * Whether cancel may still start; set false both when cancellation is disabled and once it
         * is requested.
         */
        public boolean cancellationAvailable;
        /**
         * Set once cancellation starts; the manager never resets it.
         */
        public boolean cancellationRequested;
        public String fileName;
        public final long id;
        public String message;
        /**
         * Null while no positive total is known.
         */
        public Integer progressPercent;
        public String title;
        public long totalBytes;
        /**
         * Fixed at creation and copied into every snapshot.
         */
        public final boolean transferProgress;
        public long transferredBytes;

        public Operation(long id, String title, String message, String fileName, boolean transferProgress, long transferredBytes, long totalBytes, Integer progressPercent, boolean backgrounded, boolean cancellationAvailable, boolean cancellationRequested, Function0 cancellationAction) {
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            this.id = id;
            this.title = title;
            this.message = message;
            this.fileName = fileName;
            this.transferProgress = transferProgress;
            this.transferredBytes = transferredBytes;
            this.totalBytes = totalBytes;
            this.progressPercent = progressPercent;
            this.backgrounded = backgrounded;
            this.cancellationAvailable = cancellationAvailable;
            this.cancellationRequested = cancellationRequested;
            this.cancellationAction = cancellationAction;
        }

        // Bits of the mask select the default for each trailing argument.
        public Operation(long id, String title, String message, String fileName, boolean transferProgress, long transferredBytes, long totalBytes, Integer progressPercent, boolean backgrounded, boolean cancellationAvailable, boolean cancellationRequested, Function0 cancellationAction, int mask, DefaultConstructorMarker marker) {
            this(id, title, message, fileName, transferProgress, (mask & 32) != 0 ? 0L : transferredBytes, (mask & 64) != 0 ? 0L : totalBytes, (mask & 128) != 0 ? null : progressPercent, (mask & 256) != 0 ? false : backgrounded, (mask & 512) != 0 ? true : cancellationAvailable, (mask & 1024) != 0 ? false : cancellationRequested, (mask & 2048) != 0 ? null : cancellationAction);
        }

        public final long getId() {
            return this.id;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setTitle(String title) {
            Intrinsics.checkNotNullParameter(title, "<set-?>");
            this.title = title;
        }

        public final String getMessage() {
            return this.message;
        }

        public final void setMessage(String message) {
            Intrinsics.checkNotNullParameter(message, "<set-?>");
            this.message = message;
        }

        public final String getFileName() {
            return this.fileName;
        }

        public final void setFileName(String fileName) {
            Intrinsics.checkNotNullParameter(fileName, "<set-?>");
            this.fileName = fileName;
        }

        public final boolean isTransferProgress() {
            return this.transferProgress;
        }

        public final long getTransferredBytes() {
            return this.transferredBytes;
        }

        public final void setTransferredBytes(long transferredBytes) {
            this.transferredBytes = transferredBytes;
        }

        public final long getTotalBytes() {
            return this.totalBytes;
        }

        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public final Integer getProgressPercent() {
            return this.progressPercent;
        }

        public final void setProgressPercent(Integer progressPercent) {
            this.progressPercent = progressPercent;
        }

        public final boolean isBackgrounded() {
            return this.backgrounded;
        }

        public final void setBackgrounded(boolean backgrounded) {
            this.backgrounded = backgrounded;
        }

        public final boolean isCancellationAvailable() {
            return this.cancellationAvailable;
        }

        public final void setCancellationAvailable(boolean cancellationAvailable) {
            this.cancellationAvailable = cancellationAvailable;
        }

        public final boolean isCancellationRequested() {
            return this.cancellationRequested;
        }

        public final void setCancellationRequested(boolean cancellationRequested) {
            this.cancellationRequested = cancellationRequested;
        }

        public final Function0 getCancellationAction() {
            return this.cancellationAction;
        }

        public final void setCancellationAction(Function0 cancellationAction) {
            this.cancellationAction = cancellationAction;
        }

        /**
         * Compares all twelve fields, including the cancel action through its own equals.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Operation)) {
                return false;
            }
            Operation operation = (Operation) other;
            if (this.id != operation.id) {
                return false;
            }
            if (!Intrinsics.areEqual(this.title, operation.title)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.message, operation.message)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.fileName, operation.fileName)) {
                return false;
            }
            if (this.transferProgress != operation.transferProgress) {
                return false;
            }
            if (this.transferredBytes != operation.transferredBytes) {
                return false;
            }
            if (this.totalBytes != operation.totalBytes) {
                return false;
            }
            if (!Intrinsics.areEqual(this.progressPercent, operation.progressPercent)) {
                return false;
            }
            if (this.backgrounded != operation.backgrounded) {
                return false;
            }
            if (this.cancellationAvailable != operation.cancellationAvailable) {
                return false;
            }
            if (this.cancellationRequested != operation.cancellationRequested) {
                return false;
            }
            if (!Intrinsics.areEqual(this.cancellationAction, operation.cancellationAction)) {
                return false;
            }
            return true;
        }

        /**
         * Combines the same twelve fields with factor 31, nulls counting as 0, which keeps it
         * consistent with equals.
         */
        @Override
        public int hashCode() {
            int result = ((((((Long.hashCode(this.id) * 31 + this.title.hashCode()) * 31 + this.message.hashCode()) * 31 + this.fileName.hashCode()) * 31
                    + Boolean.hashCode(this.transferProgress)) * 31 + Long.hashCode(this.transferredBytes)) * 31 + Long.hashCode(this.totalBytes)) * 31;
            Integer percent = this.progressPercent;
            int combined = ((((result + (percent == null ? 0 : percent.hashCode())) * 31 + Boolean.hashCode(this.backgrounded)) * 31
                    + Boolean.hashCode(this.cancellationAvailable)) * 31 + Boolean.hashCode(this.cancellationRequested)) * 31;
            Function0 action = this.cancellationAction;
            return combined + (action != null ? action.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Operation(id=" + this.id + ", title=" + this.title + ", message=" + this.message + ", fileName=" + this.fileName + ", transferProgress="
                    + this.transferProgress + ", transferredBytes=" + this.transferredBytes + ", totalBytes=" + this.totalBytes + ", progressPercent=" + this.progressPercent + ", backgrounded="
                    + this.backgrounded + ", cancellationAvailable=" + this.cancellationAvailable + ", cancellationRequested=" + this.cancellationRequested + ", cancellationAction=" + this.cancellationAction
                    + ")";
        }
    }
}
