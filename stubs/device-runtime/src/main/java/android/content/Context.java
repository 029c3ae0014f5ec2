/*
 * Stand-in for android.content.Context on the device stand-in's app_process: only the package
 * manager of the system context.
 */
package android.content;

import android.content.pm.PackageManager;

public abstract class Context {
    public abstract PackageManager getPackageManager();
}
