/*
 * Submits a runnable and reports false instead of throwing when the executor rejects it, as a
 * shut-down executor does.
 */
package app.adb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public abstract class ExecutorUtils {
    public static final boolean tryExecute(ExecutorService executorService, Runnable runnable) {
        try {
            executorService.execute(runnable);
            return true;
        } catch (RejectedExecutionException unused) {
            return false;
        }
    }
}
