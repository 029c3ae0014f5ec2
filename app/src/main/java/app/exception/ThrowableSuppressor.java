/*
 * Attaches one throwable to another as suppressed through a reflectively found method, and hands
 * out a random source. The nested holder's static initializer scans Throwable's public methods
 * once, storing addSuppressed(Throwable) and getSuppressed, or null for either when absent.
 * addSuppressed reads that handle, does nothing when it is null, and passes any failure through
 * rethrow, which lets a checked exception leave without a throws clause.
 */
package app.exception;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;




public abstract class ThrowableSuppressor {
    /**
     * Adds the given exception to the suppressed exceptions of the cause through reflection,
     * when Throwable has an addSuppressed method. Any failure of the call is rethrown.
     */
    public void addSuppressed(@NonNull Throwable cause, @NonNull Throwable exception) {
        try {
            // First access runs the holder's static initializer, so the method scan happens once
            // per class load.
            Method addSuppressed = SuppressedMethods.ADD_SUPPRESSED;
            if (addSuppressed != null) {
                addSuppressed.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only tells the compiler this catch block
            // ends. A failure inside addSuppressed itself arrives wrapped in
            // InvocationTargetException, and that wrapper is what escapes.
            throw rethrow(thrown);
        }
    }

    public Random defaultRandom() {
        return new FallbackThreadLocalRandom();
    }

    /** Throws the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unwrapped.
        throw (T) thrown;
    }

    public static final class SuppressedMethods {
        public static final SuppressedMethods INSTANCE = new SuppressedMethods();
        public static final Method ADD_SUPPRESSED;
        public static final Method GET_SUPPRESSED;

        static {
            Method[] methods = Throwable.class.getMethods();
            int i = 0;
            int length = methods.length;
            Method addSuppressed;
            while (true) {
                if (i >= length) {
                    addSuppressed = null;
                    break;
                }

                Method m = methods[i];
                if (Intrinsics.areEqual(m.getName(), "addSuppressed")) {
                    Class[] parameterTypes = m.getParameterTypes();
                    // singleOrNull yields null unless there is exactly one parameter, so only the
                    // single-Throwable overload matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = m;
                        break;
                    }
                }

                ++i;
            }

            ADD_SUPPRESSED = addSuppressed;
            Method getSuppressed = null;

            // Matches by name only; the first hit is kept.
            for (Method it : methods) {
                if (Intrinsics.areEqual(it.getName(), "getSuppressed")) {
                    getSuppressed = it;
                    break;
                }
            }

            GET_SUPPRESSED = getSuppressed;
        }
    }
}
