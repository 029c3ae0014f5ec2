package adb.parse;

import com.bramerio.adbassist.model.AppEntry;
import com.bramerio.adbassist.model.ProcessEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProcessCounter {
    /** Total, app processes (isAppProcess) and the rest as system processes. */
    public static final ProcessCounts count(List<ProcessEntry> processes) {
        Intrinsics.checkNotNullParameter(processes, "processes");
        int app = 0;
        for (ProcessEntry entry : processes) {
            if (entry.isAppProcess()) {
                app++;
            }
        }
        return new ProcessCounts(processes.size(), app, processes.size() - app);
    }

    /** The package a process belongs to, or "" when its name does not look like a package. */
    public static final String packageOf(String processName) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        String name = ProcessNames.normalize(processName);
        return ProcessGrouper.packageNamePattern.matches(name) ? name : "";
    }

    /** Copies of the entries whose package is installed, with that app's label and icon. */
    public static final List<ProcessEntry> attachLabels(List<ProcessEntry> processes, Map<String, AppEntry> appsByPackage) {
        Intrinsics.checkNotNullParameter(processes, "processes");
        Intrinsics.checkNotNullParameter(appsByPackage, "appsByPackage");
        List<ProcessEntry> result = new ArrayList<>(processes.size());
        for (ProcessEntry entry : processes) {
            AppEntry app = appsByPackage.get(packageOf(entry.getName()));
            result.add(app == null ? entry : entry.copy(entry.getUser(), entry.getPid(), entry.getPpid(), entry.getMemory(),
                    entry.getCpu(), entry.getName(), app.getLabel(), app.getIcon(), entry.getMemoryKb()));
        }
        return result;
    }
}
