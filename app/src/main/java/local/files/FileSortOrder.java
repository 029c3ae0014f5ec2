package local.files;

import java.util.Arrays;
import java.util.List;

/** Sort order of a file list; folders always come first. */
public enum FileSortOrder {
    NAME_ASC("名称升序"),
    NAME_DESC("名称降序"),
    TIME_DESC("时间从新到旧"),
    TIME_ASC("时间从旧到新"),
    SIZE_DESC("大小从大到小"),
    SIZE_ASC("大小从小到大");

    public static final Companion Companion = new Companion();

    private final String label;

    FileSortOrder(String label) {
        this.label = label;
    }

    public final String label() {
        return label;
    }

    public static List<FileSortOrder> getEntries() {
        return Arrays.asList(values());
    }

    public static final class Companion {
        /** The constant named value, or fallback when value is null or names none. */
        public final FileSortOrder parse(String value, FileSortOrder fallback) {
            for (FileSortOrder order : values()) {
                if (order.name().equals(value)) {
                    return order;
                }
            }
            return fallback;
        }

        /** Mask bit 2 makes fallback NAME_ASC. */
        public static FileSortOrder parse$default(Companion companion, String value, FileSortOrder fallback, int mask, Object marker) {
            return companion.parse(value, (mask & 2) != 0 ? NAME_ASC : fallback);
        }
    }
}
