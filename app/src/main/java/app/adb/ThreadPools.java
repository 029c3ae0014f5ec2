/*
 * Holds four independent fixed-size thread pools that are created together and stopped together.
 * Three pools take Runnables through ExecutorUtils.tryExecute and pass back its boolean. Only the
 * third pool takes Callables, and it hands back the Future.
 */
package app.adb;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadPools {
    public final ExecutorService firstPool;
    public final ExecutorService secondPool;
    public final ExecutorService thirdPool;
    public final ExecutorService fourthPool;

    /**
     * Each size must be positive, or newFixedThreadPool throws IllegalArgumentException.
     */
    public ThreadPools(int firstPoolSize, int secondPoolSize, int thirdPoolSize, int fourthPoolSize) {
        this.firstPool = Executors.newFixedThreadPool(firstPoolSize);
        this.secondPool = Executors.newFixedThreadPool(secondPoolSize);
        this.thirdPool = Executors.newFixedThreadPool(thirdPoolSize);
        this.fourthPool = Executors.newFixedThreadPool(fourthPoolSize);
    }

    public boolean executeOnFirstPool(Runnable command) {
        return ExecutorUtils.tryExecute(this.firstPool, command);
    }

    public Future submitToThirdPool(Callable task) {
        // Unlike the execute methods, submit throws RejectedExecutionException once the pool has
        // been shut down.
        Future future = this.thirdPool.submit(task);
        return future;
    }

    public boolean executeOnSecondPool(Runnable command) {
        return ExecutorUtils.tryExecute(this.secondPool, command);
    }

    public boolean executeOnFourthPool(Runnable command) {
        return ExecutorUtils.tryExecute(this.fourthPool, command);
    }

    public void shutdownAll() {
        // shutdownNow tries to interrupt running tasks and drops queued ones, so work still
        // waiting in any pool never runs.
        this.fourthPool.shutdownNow();
        this.thirdPool.shutdownNow();
        this.secondPool.shutdownNow();
        this.firstPool.shutdownNow();
    }
}
