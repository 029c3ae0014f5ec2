/*
 * Stand-in for android.content.pm.ApplicationInfo on the device stand-in's app_process: the fields
 * that the stand-in's PackageManager fills from a line of $STANDIN_DATA/packages.
 */
package android.content.pm;

public class ApplicationInfo {
    public static final int FLAG_SYSTEM = 1;
    public static final int FLAG_SUSPENDED = 1 << 30;

    public String packageName;
    public String sourceDir;
    public int flags;
    public int uid;
    public boolean enabled = true;
    public CharSequence nonLocalizedLabel;
}
