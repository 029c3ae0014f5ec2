/*
 * Checks ProcessGrouper and ProcessCounter on six fixed ProcessEntry rows. The rows mix app users,
 * whose names start with u0_a, with system and root processes, and one app process has no dotted
 * name. The entry helper fills only user, name, label and memory. It writes the memory both as a
 * number and as "<kb>K" text, and fixed values fill the other fields.
 */
package adb.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramerio.adbassist.model.ProcessEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ProcessGrouperTest {
    private static ProcessEntry entry(String user, String name, String label, long kb) {
        // kb appears twice: once formatted into the text field, and once as the number that groups
        // sum and sort on.
        return new ProcessEntry(user, "1", "0", kb + "K", "-", name, label, null, kb);
    }

    /**
     * The ":ui" process is listed before its main process, so putting the main process first in
     * its group must come from the grouper and not from input order.
     */
    private final List<ProcessEntry> processes = Arrays.asList(
            entry("u0_a12", "com.android.phone:ui", "com.android.phone:ui", 5000),
            entry("system", "system_server", "system_server", 200000),
            entry("u0_a12", "com.android.phone", "com.android.phone", 10000),
            entry("u0_a50", "com.example.notes", "Notes", 30000),
            entry("u0_a51", "cameraserver", "cameraserver", 800),
            entry("root", "zygote", "zygote", 40000));

    @Test
    public void groupsAppProcessesPerPackageMainProcessFirst() {
        ProcessGrouping grouping = ProcessGrouper.groupByPackage(processes);

        List<ProcessAppGroup> groups = grouping.getAppGroups();
        // Only the dotted u0_a names form groups. Notes has 30000 KB and phone has 5000 + 10000 =
        // 15000 KB, and notes is expected first.
        assertEquals(2, groups.size());
        ProcessAppGroup notes = groups.get(0);
        assertEquals("com.example.notes", notes.getPackageName());
        assertEquals("Notes", notes.getLabel());
        ProcessAppGroup phone = groups.get(1);
        assertEquals("com.android.phone", phone.getPackageName());
        // No real label among its processes: the package name stands in.
        assertEquals("com.android.phone", phone.getLabel());
        assertEquals(15000, phone.getMemoryKb());
        assertEquals("com.android.phone", ((ProcessEntry) phone.getProcesses().get(0)).getName());
        // An app user without a dotted name and non-app users stay standalone.
        assertEquals(3, grouping.getStandaloneProcesses().size());
    }

    @Test
    public void buildsRowsByMemoryAndCountsAppProcesses() {
        // The set holds the packages whose groups start expanded. Only phone is in it.
        List items = ProcessGrouper.buildItems(processes, Collections.singleton("com.android.phone"));

        // Two standalone rows, two group rows and cameraserver make five. Rows are expected by
        // falling memory: 200000, 40000, 30000, 15000, then 800.
        assertEquals(5, items.size());
        assertEquals("system_server", ((ProcessListItem.ProcessItem) items.get(0)).getEntry().getName());
        assertEquals("zygote", ((ProcessListItem.ProcessItem) items.get(1)).getEntry().getName());
        ProcessListItem.AppGroupItem notes = (ProcessListItem.AppGroupItem) items.get(2);
        ProcessListItem.AppGroupItem phone = (ProcessListItem.AppGroupItem) items.get(3);
        assertEquals("com.example.notes", notes.getGroup().getPackageName());
        assertTrue(phone.isExpanded() && !notes.isExpanded());

        ProcessCounts counts = ProcessCounter.count(processes);
        assertEquals(6, counts.getTotal());
        // App counts the four u0_a processes, including cameraserver. System counts the system and
        // root rows.
        assertEquals(4, counts.getApp());
        assertEquals(2, counts.getSystem());
        // The ":ui" suffix is dropped to get the package. A name with neither a dot nor a colon
        // gives an empty string.
        assertEquals("com.android.phone", ProcessCounter.packageOf("com.android.phone:ui"));
        assertEquals("", ProcessCounter.packageOf("zygote"));
    }
}
