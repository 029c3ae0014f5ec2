package app.ui2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The eight workbench sections. Their names are the section keys AppPreferences stores and
 * labels; WorkbenchPageFragment keeps the ordinal, so the order is fixed.
 */
public enum WorkbenchPage {
    INFO,
    SCREEN,
    TERMINAL,
    APPS,
    LOGS,
    FILES,
    PROCESS,
    CONTROL;

    private static final List<WorkbenchPage> PAGES = Collections.unmodifiableList(Arrays.asList(values()));

    /** The visible pages in tab order. */
    public static List<WorkbenchPage> getPages() {
        return PAGES;
    }
}
