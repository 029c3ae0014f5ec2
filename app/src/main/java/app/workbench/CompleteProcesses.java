package app.workbench;

import com.bramerio.adbassist.model.ProcessEntry;

import java.util.List;

/**
 * A device's processes, largest memory first, with its total and available memory in KiB.
 */
public final class CompleteProcesses {
    public final long memoryTotalKb;
    public final long memoryAvailableKb;
    public final List<ProcessEntry> processes;

    public CompleteProcesses(long memoryTotalKb, long memoryAvailableKb, List<ProcessEntry> processes) {
        this.memoryTotalKb = memoryTotalKb;
        this.memoryAvailableKb = memoryAvailableKb;
        this.processes = processes;
    }
}
