package app.workbench;

import com.bramerio.adbassist.model.AppEntry;

import java.util.List;

/**
 * A device's installed apps as display rows, user apps first, with the snapshot revision they
 * came from.
 */
public final class CompleteApps {
    public final String revision;
    public final List<AppEntry> apps;

    public CompleteApps(String revision, List<AppEntry> apps) {
        this.revision = revision;
        this.apps = apps;
    }

    public final String getRevision() {
        return this.revision;
    }

    public final List<AppEntry> getApps() {
        return this.apps;
    }
}
