package app.workbench;

import kotlin.jvm.functions.Function1;

/**
 * AgentApi calls with default timeouts: each set bit of mask replaces the timeout argument. The
 * defaults leave room for the agent's own limits (device 5 s + CPU 0.2 s + thermal 1.5 s, USB 4 s)
 * and for a cold app snapshot that renders every icon.
 */
public final class AgentDefaults {
    public static final long BASIC_TIMEOUT_MILLIS = 10000L;
    public static final long SYSTEM_INFO_TIMEOUT_MILLIS = 15000L;
    public static final long USB_TIMEOUT_MILLIS = 10000L;
    public static final long PROCESSES_TIMEOUT_MILLIS = 15000L;
    public static final long APPS_TIMEOUT_MILLIS = 120000L;

    private AgentDefaults() {
    }

    public static RequestHandle fetchApps(AgentApi api, long timeoutMillis, Function1 callback, int mask, Object marker) {
        return api.systemInfoBasic((mask & 1) != 0 ? BASIC_TIMEOUT_MILLIS : timeoutMillis, callback);
    }

    public static RequestHandle fetchStoredValues(AgentApi api, long timeoutMillis, Function1 callback, int mask, Object marker) {
        return api.systemInfo((mask & 1) != 0 ? SYSTEM_INFO_TIMEOUT_MILLIS : timeoutMillis, callback);
    }

    public static RequestHandle fetchProcesses(AgentApi api, long timeoutMillis, Function1 callback, int mask, Object marker) {
        return api.processes((mask & 1) != 0 ? PROCESSES_TIMEOUT_MILLIS : timeoutMillis, callback);
    }

    public static RequestHandle fetchPackages(AgentApi api, long timeoutMillis, Function1 callback, int mask, Object marker) {
        return api.usbDevices((mask & 1) != 0 ? USB_TIMEOUT_MILLIS : timeoutMillis, callback);
    }

    public static RequestHandle fetchSnapshot(AgentApi api, String knownRevision, long timeoutMillis, Function1 callback, int mask, Object marker) {
        return api.apps(knownRevision, (mask & 2) != 0 ? APPS_TIMEOUT_MILLIS : timeoutMillis, callback);
    }
}
