package app.ui2;

import com.bramerio.adbassist.model.FileEntry;

import local.files.FileSide;
import local.files.FileSortOrder;

/**
 * Callback interface for file actions and side state.
 */
public interface FileActionListener {
    /**
     * Every entry and session call names the side it concerns. onRefresh and showMessage carry no
     * side, so a single listener receives events for all sides.
     */
    void onFileSelected(FileSide side, FileEntry entry);
    void onFileOpenRequested(FileSide side, FileEntry entry);
    void onFileRenameRequested(FileSide side, FileEntry entry);
    void onFileDeleteRequested(FileSide side, FileEntry entry);
    void onFileShareRequested(FileSide side, FileEntry entry);
    void onFileCopyRequested(FileSide side, FileEntry entry);
    void onFileMoved(FileSide side, FileEntry entry);
    boolean isFileSelectable(FileSide side, FileEntry entry);

    void onSessionTitleChanged(FileSide side, String title);
    void onSessionStateChanged(FileSide side, FileSortOrder state);
    void onSessionStarted(FileSide side);
    void onSessionClosed(FileSide side);
    void onSessionResumed(FileSide side);
    void onSessionPaused(FileSide side);
    void onSessionRestored(FileSide side);
    FileSortOrder getSessionState(FileSide side);

    void onRefresh();
    void showMessage(String message);
}
