package app.adb;

import java.util.Comparator;

import a5.ComparisonsKt__ComparisonsKt;

/**
 * Sort order for listConnectedDevices; compareValues ranks null below any value.
 */
public final class DeviceComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt__ComparisonsKt.compareValues(((AdbEndpoint) obj).toHostPort(), ((AdbEndpoint) obj2).toHostPort());
    }
}
