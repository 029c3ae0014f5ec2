package adb.parse;

/** What OperationManager.cancelWithResult did with a cancel request. */
public enum CancelStatus {
    CANCELLING,
    WAITING
}
