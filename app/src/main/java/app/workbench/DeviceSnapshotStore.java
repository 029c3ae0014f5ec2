package app.workbench;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Per-device disk cache of the last app snapshot (the raw type-5 payload) and the last device
 * values, one file each under dir, named after the device key. Each file starts with
 * formatVersion; a file of another version, or one that cannot be read, counts as missing and is
 * deleted.
 */
public final class DeviceSnapshotStore {
    public final File dir;
    public final int formatVersion;

    public DeviceSnapshotStore(File dir, int formatVersion) {
        this.dir = dir;
        this.formatVersion = formatVersion;
    }

    // Bit 2 of the mask replaces formatVersion by its default, 1.
    public DeviceSnapshotStore(File dir, int formatVersion, int mask, DefaultConstructorMarker marker) {
        this(dir, (mask & 2) != 0 ? 1 : formatVersion);
    }

    public final CachedAppPayload readSnapshot(String deviceKey) {
        byte[] payload = read(file(deviceKey, ".apps"));
        if (payload == null) {
            return null;
        }
        try {
            FastbootResponse.Snapshot snapshot = FastbootResponse.decodeSnapshot(payload);
            return new CachedAppPayload(snapshot.getRevision(), payload, snapshot);
        } catch (Throwable error) {
            file(deviceKey, ".apps").delete();
            return null;
        }
    }

    public final void writeSnapshot(String deviceKey, FastbootResponse.Snapshot snapshot, byte[] payload) throws IOException {
        write(file(deviceKey, ".apps"), payload);
    }

    public final FastbootResponse.PropertyMap readDeviceSnapshot(String deviceKey) {
        byte[] payload = read(file(deviceKey, ".device"));
        if (payload == null) {
            return null;
        }
        try {
            return FastbootResponse.decodePropertyMap(payload);
        } catch (Throwable error) {
            file(deviceKey, ".device").delete();
            return null;
        }
    }

    public final void writeDeviceSnapshot(String deviceKey, FastbootResponse.PropertyMap values) throws IOException {
        write(file(deviceKey, ".device"), FastbootResponse.encodePropertyMap(values));
    }

    // Keys such as "wireless:host:port" or "/dev/bus/usb/001/002" are encoded into one file name.
    private File file(String deviceKey, String suffix) {
        try {
            return new File(this.dir, URLEncoder.encode(deviceKey, "UTF-8") + suffix);
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            if (input.readInt() != this.formatVersion) {
                throw new IOException("other snapshot format");
            }
            return FastbootResponse.readByteArray(input);
        } catch (Throwable error) {
            file.delete();
            return null;
        }
    }

    // Written to a temporary file first and renamed, so a reader never sees half a file.
    private void write(File file, byte[] payload) throws IOException {
        if (!this.dir.isDirectory() && !this.dir.mkdirs()) {
            throw new IOException("cannot create " + this.dir);
        }
        File temporary = new File(file.getPath() + ".tmp");
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(temporary))) {
            output.writeInt(this.formatVersion);
            output.writeInt(payload.length);
            output.write(payload);
        }
        if (!temporary.renameTo(file)) {
            temporary.delete();
            throw new IOException("cannot write " + file);
        }
    }
}
