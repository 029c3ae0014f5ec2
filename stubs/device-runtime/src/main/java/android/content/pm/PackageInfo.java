/*
 * Stand-in for android.content.pm.PackageInfo on the device stand-in's app_process: the fields
 * that the stand-in's PackageManager fills from a line of $STANDIN_DATA/packages.
 */
package android.content.pm;

public class PackageInfo {
    public String packageName;
    public ApplicationInfo applicationInfo;
    public String versionName;
    public int versionCode;
    public long firstInstallTime;
    public long lastUpdateTime;
    private long longVersionCode;

    public long getLongVersionCode() {
        return longVersionCode;
    }

    void setLongVersionCode(long value) {
        longVersionCode = value;
        versionCode = (int) value;
    }
}
