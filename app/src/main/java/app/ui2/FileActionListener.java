package app.ui2;

import com.bramerio.adbassist.model.FileEntry;

import local.files.FileSide;
import local.files.FileSortOrder;

/**
 * Callback interface for file actions and side state.
 */
public interface FileActionListener {
    /**
     * Every entry and session call names the side it concerns. onLocalRefreshRequested and showMessage carry no
     * side, so a single listener receives events for all sides.
     */
    void onFileSelected(FileSide side, FileEntry entry);
    void onFilePermissionsRequested(FileSide side, FileEntry entry);
    void onFileCopyRequested(FileSide side, FileEntry entry);
    void onFileDetailsRequested(FileSide side, FileEntry entry);
    void onFileRenameRequested(FileSide side, FileEntry entry);
    void onFileMoveRequested(FileSide side, FileEntry entry);
    void onFileDeleteRequested(FileSide side, FileEntry entry);
    boolean onFileLongPressed(FileSide side, FileEntry entry);

    void onPathEntered(FileSide side, String path);
    void onSortOrderChanged(FileSide side, FileSortOrder order);
    void onSideSelected(FileSide side);
    void onNewFolderRequested(FileSide side);
    void onNewFileRequested(FileSide side);
    void onParentRequested(FileSide side);
    void onRefreshRequested(FileSide side);
    FileSortOrder getSortOrder(FileSide side);

    void onLocalRefreshRequested();
    void showMessage(String message);
}
