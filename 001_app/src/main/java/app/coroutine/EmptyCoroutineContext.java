package app.coroutine;

import java.io.Serializable;

import app.coroutine.h_2;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;



public final class EmptyCoroutineContext implements h_2, Serializable {
    /**
     * Shared instance. fold returns the initial value untouched, get always returns null, minusKey
     * returns this, and hashCode is always 0.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public Object fold(Object initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public h_2.b_2 get(h_2.c_2 key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public h_2 minusKey(h_2.c_2 key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
