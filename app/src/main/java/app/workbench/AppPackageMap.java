package app.workbench;

import java.util.Map;

/**
 * The device's key/value information (model, Android version, battery, memory, storage, ...).
 */
public final class AppPackageMap {
    public final Map<String, String> values;

    public AppPackageMap(Map<String, String> values) {
        this.values = values;
    }

    public final Map<String, String> getValues() {
        return this.values;
    }
}
