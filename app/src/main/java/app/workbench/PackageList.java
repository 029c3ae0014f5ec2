package app.workbench;

import java.util.List;

/**
 * The device's USB devices, one FastbootResponse.MetadataRecord each.
 */
public final class PackageList {
    public final List<FastbootResponse.MetadataRecord> devices;

    public PackageList(List<FastbootResponse.MetadataRecord> devices) {
        this.devices = devices;
    }
}
