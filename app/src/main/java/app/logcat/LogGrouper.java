/*
 * Turns a raw process list into sorted log sources and also holds small helpers for level sets and
 * stream state. groupProcesses keeps app processes that have a pid and a name, and groups them by
 * the part of the name before the first colon. Each group becomes one LogSource with a display
 * label, its set of pids and the first available icon. The result is sorted case-insensitively by
 * label, with the group key breaking ties. The level helpers walk LogLevel entries in declaration
 * order.
 */
package app.logcat;

import android.graphics.drawable.Drawable;

import com.bramerio.adbassist.model.ProcessEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class LogGrouper {

    public static final List<LogSource> groupProcesses(List<ProcessEntry> processes) {
        String group;
        Drawable icon;
        Intrinsics.checkNotNullParameter(processes, "processes");
        List usableProcesses = new ArrayList();
        for (Object element : processes) {
            ProcessEntry it = (ProcessEntry) element;
            if (it.isAppProcess() && !StringsKt.isBlank(it.getPid()) && !StringsKt.isBlank(it.getName())) {
                usableProcesses.add(element);
            }
        }
        // 按 ':' 前的进程名分组，子进程归入主进程
        Map processGroups = new LinkedHashMap();
        for (Object element2 : usableProcesses) {
            // The third argument is returned when there is no colon, so "com.example:remote" and
            // "com.example" share the key "com.example".
            String processTag = StringsKt.substringBefore(((ProcessEntry) element2).getName(), ':', ((ProcessEntry) element2).getName());
            Object value = processGroups.get(processTag);
            if (value == null) {
                ArrayList arrayList = new ArrayList();
                processGroups.put(processTag, arrayList);
                value = arrayList;
            }
            ((List) value).add(element2);
        }
        Collection sources = new ArrayList(processGroups.size());
        for (Map.Entry groupEntry : (Set<Map.Entry>) processGroups.entrySet()) {
            String processTag2 = (String) groupEntry.getKey();
            List entries = (List) groupEntry.getValue();
            // 取第一个非空且不同于进程名的标签
            Iterator labelIterator = entries.iterator();
            // group stays null when no entry qualifies; a label identical to its own process name
            // does not count.
            while (true) {
                if (!labelIterator.hasNext()) {
                    group = null;
                    break;
                }
                ProcessEntry containing = (ProcessEntry) labelIterator.next();
                group = containing.getLabel();
                if (!StringsKt.isBlank(group) && !Intrinsics.areEqual(group, containing.getName())) {
                    if (group != null) {
                        break;
                    }
                }
            }
            String displayName = group;
            if (displayName == null) {
                displayName = "";
            }
            // Falls back to the group key, so a group with no distinct label is shown by its base
            // process name.
            if (StringsKt.isBlank(displayName)) {
                displayName = processTag2;
            }
            Collection pidList = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (Object item : entries) {
                pidList.add(((ProcessEntry) item).getPid());
            }
            // toSet drops repeated pids.
            Set pids2 = CollectionsKt.toSet(pidList);
            Iterator iconIterator = entries.iterator();
            while (true) {
                if (!iconIterator.hasNext()) {
                    icon = null;
                    break;
                }
                // The icon comes from the first entry that has one, which need not be the entry
                // that supplied the label.
                Drawable drawable = ((ProcessEntry) iconIterator.next()).getIcon();
                if (drawable != null) {
                    icon = drawable;
                    break;
                }
            }
            Object logSource = new LogSource(processTag2, displayName, pids2, icon);
            sources.add(logSource);
        }
        // Labels are compared after lowercasing with Locale.ROOT, so "alpha" sorts before "Beta".
        Comparator comparator = new Comparator() {
            @Override
            public final int compare(Object a, Object b) {
                String label = ((LogSource) a).getLabel();
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                String content = label.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(content, "toLowerCase(...)");
                String content2 = ((LogSource) b).getLabel().toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(content2, "toLowerCase(...)");
                return ComparisonsKt.compareValues(content, content2);
            }
        };
        // 先按显示名排序，相同时按进程名排序
        return CollectionsKt.sortedWith(sources, new Comparator() {
            @Override
            public final int compare(Object a, Object b) {
                int result = comparator.compare(a, b);
                // Two groups with the same label, e.g. both "Camera", are ordered by their process
                // key, which gives them a fixed order.
                return result != 0 ? result : ComparisonsKt.compareValues(((LogSource) a).getProcessTag(), ((LogSource) b).getProcessTag());
            }
        });
    }

    /**
     * Every LogLevel except FATAL, kept in declaration order.
     */
    public static final List<LogLevel> nonFatalLevels() {
        Iterable levels = LogLevel.getEntries();
        List destination = new ArrayList();
        for (Object element : levels) {
            if ((LogLevel) element != LogLevel.FATAL) {
                destination.add(element);
            }
        }
        return destination;
    }

    // 返回从 minimum 开始（含）的所有级别；为 null 时返回全部
    public static final Set<LogLevel> levelsUpTo(LogLevel minimum) {
        if (minimum == null) {
            return CollectionsKt.toSet(LogLevel.getEntries());
        }
        Iterable levels = LogLevel.getEntries();
        Collection destination = new ArrayList();
        // Once minimum is found, every later entry is taken as well; e.g. entries A, B, C with
        // minimum B give {B, C}.
        boolean started = false;
        for (Object element : levels) {
            if (started) {
                destination.add(element);
            } else {
                LogLevel it = (LogLevel) element;
                if (it == minimum) {
                    destination.add(element);
                    started = true;
                }
            }
        }
        return CollectionsKt.toSet(destination);
    }

    /**
     * IDLE and PAUSED both lead to RUNNING, RUNNING leads to PAUSED, and no state leads back to
     * IDLE. Any other constant throws NoWhenBranchMatchedException.
     */
    public static final StreamState nextState(StreamState streamState) {
        Intrinsics.checkNotNullParameter(streamState, "current");
        switch (streamState) {
            case IDLE:
                return StreamState.RUNNING;
            case RUNNING:
                return StreamState.PAUSED;
            case PAUSED:
                return StreamState.RUNNING;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
