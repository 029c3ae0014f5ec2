/*
 * Immutable triple of process tallies (total, app and system) with value-based equals, hashCode
 * and toString. Nothing here checks that total equals app plus system; the three numbers are
 * stored exactly as given.
 */
package adb.parse;

public final class ProcessCounts {
    public final int total;
    public final int app;
    public final int system;

    public ProcessCounts(int total, int app, int system) {
        this.total = total;
        this.app = app;
        this.system = system;
    }

    public final int getApp() {
        return this.app;
    }

    public final int getSystem() {
        return this.system;
    }

    public final int getTotal() {
        return this.total;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProcessCounts)) {
            return false;
        }
        ProcessCounts counts = (ProcessCounts) other;
        if (this.total != counts.total) {
            return false;
        }
        if (this.app != counts.app) {
            return false;
        }
        return this.system == counts.system;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same three fields that equals compares, so
        // equal counts always hash alike.
        return (this.total * 31 + this.app) * 31 + this.system;
    }

    @Override
    public String toString() {
        return "ProcessCounts(total=" + this.total + ", app=" + this.app + ", system=" + this.system + ")";
    }
}
