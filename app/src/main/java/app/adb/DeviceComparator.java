/*
 * Sorts AdbEndpoint objects by comparing their toHostPort values, so device lists come out in a
 * repeatable order.
 */
package app.adb;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;


public final class DeviceComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((AdbEndpoint) obj).toHostPort(), ((AdbEndpoint) obj2).toHostPort());
    }
}
