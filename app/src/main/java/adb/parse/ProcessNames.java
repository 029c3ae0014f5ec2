package adb.parse;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ProcessNames {
    /**
     * The grouping key of a process name: the name without its ":subprocess" suffix, so
     * "com.android.phone:ui" groups with "com.android.phone".
     */
    public static final String normalize(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return StringsKt.substringBefore(name, ':', name);
    }
}
