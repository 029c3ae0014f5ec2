package app.ui2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Hook for callers that care when a logical page is attached or detached.
 */
public interface PageAttachListener {
    /**
     * The preview group is given only on attach. Detach passes the page alone.
     */
    void onPageAttached(@NonNull WorkbenchPage page, @NonNull ViewGroup preview);
    void onPageDetached(@NonNull WorkbenchPage page);
}
