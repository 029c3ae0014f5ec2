package adb.parse;

/** Where a removed operation was shown: in the background list or in the dialog. */
public enum OperationRemovalTarget {
    BACKGROUND,
    DIALOG
}
