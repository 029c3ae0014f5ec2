/*
 * Stand-in for android.os.Looper on the device stand-in's app_process (a JVM): one looper a
 * thread and one main looper, with the checks of the real one. It runs no message queue.
 */
package android.os;

public final class Looper {
    private static final ThreadLocal<Looper> LOOPERS = new ThreadLocal<>();
    private static Looper mainLooper;

    private Looper() {
    }

    public static Looper myLooper() {
        return LOOPERS.get();
    }

    public static void prepare() {
        if (LOOPERS.get() != null) {
            throw new RuntimeException("Only one Looper may be created per thread");
        }
        LOOPERS.set(new Looper());
    }

    public static void prepareMainLooper() {
        prepare();
        synchronized (Looper.class) {
            if (mainLooper != null) {
                throw new IllegalStateException("The main Looper has already been prepared.");
            }
            mainLooper = myLooper();
        }
    }
}
