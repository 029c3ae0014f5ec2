/*
 * Models a context with no elements, which acts as the neutral value when contexts are combined.
 * Every query answers as if nothing were stored, and one shared instance stands for it.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;



public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    /**
     * Shared instance. fold returns the initial value untouched, get always returns null, minusKey
     * returns this, and hashCode is always 0.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public Object fold(Object initial, Function2 operation) {
        // The operation is never called but is still null-checked, so a null operation throws even
        // though it would go unused.
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returning the argument itself means that empty plus ctx gives back ctx as the same
        // object.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
