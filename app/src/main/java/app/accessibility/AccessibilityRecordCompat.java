/*
 * Static helpers that forward to AccessibilityRecord. The public setters at the outer level
 * delegate to the nested helper classes, and those classes call the platform record methods
 * directly, with no version checks or extra logic.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordCompat {

    public abstract static class RecordScrollHelper {
        public static int getMaxScrollX(AccessibilityRecord obj) {
            return obj.getMaxScrollX();
        }

        public static int getMaxScrollY(AccessibilityRecord obj) {
            return obj.getMaxScrollY();
        }

        public static void setMaxScrollX(AccessibilityRecord obj, int maxScroll) {
            obj.setMaxScrollX(maxScroll);
        }

        public static void setMaxScrollY(AccessibilityRecord obj, int maxScroll) {
            obj.setMaxScrollY(maxScroll);
        }
    }

    public abstract static class RecordSourceHelper {
        /**
         * The virtual descendant id lets an event name a virtual child of root as its source
         * instead of root itself.
         */
        public static void setSource(AccessibilityRecord obj, View root, int virtualDescendantId) {
            obj.setSource(root, virtualDescendantId);
        }
    }

    /**
     * Both scroll setters pass their values through unchanged; nothing here clamps or validates
     * them.
     */
    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        RecordScrollHelper.setMaxScrollX(record, maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        RecordScrollHelper.setMaxScrollY(record, maxScrollY);
    }

    public static void setSource(AccessibilityRecord record, View root, int virtualDescendantId) {
        RecordSourceHelper.setSource(record, root, virtualDescendantId);
    }
}
