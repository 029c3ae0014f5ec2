/*
 * Declares callbacks for a process list: tapping an entry, running a named action on one,
 * searching, and closing.
 */
package app.ui2;

import com.bramerio.adbassist.model.ProcessEntry;

/** Callback for process actions. */
public interface ProcessListener {
    void onProcessClick(ProcessEntry process);
    void onProcessAction(ProcessEntry process, String action);
    void onSearch(String text);
    void onClose();
}
