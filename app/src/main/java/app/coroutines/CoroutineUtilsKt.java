/*
 * Holds nullResult, which ignores its argument and always returns null.
 */
package app.coroutines;

public abstract class CoroutineUtilsKt {
    public static final Object nullResult(Object obj) {
        return null;
    }
}
