/*
 * Stand-in for android.app.ActivityThread on the device stand-in's app_process: systemMain() and
 * getSystemContext(), whose context hands out the device's PackageManager.
 */
package android.app;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ActivityThread {
    private final Context systemContext = new Context() {
        private final PackageManager packageManager = new PackageManager();

        @Override
        public PackageManager getPackageManager() {
            return packageManager;
        }
    };

    private ActivityThread() {
    }

    public static ActivityThread systemMain() {
        return new ActivityThread();
    }

    public Context getSystemContext() {
        return systemContext;
    }
}
