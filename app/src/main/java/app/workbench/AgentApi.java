package app.workbench;

import kotlin.jvm.functions.Function1;

/**
 * The workbench requests, each asynchronous: the callback gets one CallResult, whose value is a
 * List of FastbootResponse.MetadataRecord (usbDevices), a WorkbenchAppResponse (apps), a
 * FastbootResponse.PropertyMap (systemInfo, systemInfoBasic) or a FastbootResponse.Index
 * (processes). AgentDefaults holds the default timeouts.
 */
public interface AgentApi {

    RequestHandle usbDevices(long timeoutMillis, Function1 callback);

    /** knownRevision may be null; when it is still current the answer is not modified. */
    RequestHandle apps(String knownRevision, long timeoutMillis, Function1 callback);

    RequestHandle systemInfo(long timeoutMillis, Function1 callback);

    RequestHandle processes(long timeoutMillis, Function1 callback);

    RequestHandle systemInfoBasic(long timeoutMillis, Function1 callback);
}
