package app.workbench;

/**
 * An app snapshot read back from DeviceSnapshotStore: its revision, the raw type-5 payload it was
 * decoded from and the decoded snapshot.
 */
public final class CachedAppPayload {
    public final String revision;
    public final byte[] payload;
    public final FastbootResponse.Snapshot snapshot;

    public CachedAppPayload(String revision, byte[] payload, FastbootResponse.Snapshot snapshot) {
        this.revision = revision;
        this.payload = payload;
        this.snapshot = snapshot;
    }

    public final String getRevision() {
        return this.revision;
    }

    public final byte[] getPayload() {
        return this.payload;
    }

    public final FastbootResponse.Snapshot getSnapshot() {
        return this.snapshot;
    }
}
