package app.ui2;

import androidx.annotation.NonNull;

/**
 * Tracks the currently active logical page.
 */
public final class CurrentPageTracker {
    public WorkbenchPage currentPage;

    /** Returns true if the given page differs from the current one and is now current. */
    public boolean setCurrentPage(@NonNull WorkbenchPage page) {
        // Pages are compared by identity. Passing the current instance again changes nothing and
        // returns false.
        if (currentPage == page) return false;
        currentPage = page;
        return true;
    }
}
