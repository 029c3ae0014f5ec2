package app.coroutine;

import app.coroutine.h_2;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;



/**
 * Subclasses supply only the key. fold, get, minusKey and plus all delegate to the shared helpers
 * in h_2.b_2.a_2.
 */
public abstract class AbstractCoroutineContextElement implements h_2.b_2 {
    private final h_2.c_2 key;

    public AbstractCoroutineContextElement(h_2.c_2 key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2 operation) {
        return (R) h_2.b_2.a_2.a(this, initial, operation);
    }

    @Override
    public <E extends h_2.b_2> E get(h_2.c_2 key) {
        return (E) h_2.b_2.a_2.b(this, key);
    }

    @Override
    public h_2.c_2 getKey() {
        return this.key;
    }

    @Override
    public h_2 minusKey(h_2.c_2 key) {
        return h_2.b_2.a_2.c(this, key);
    }

    public h_2 plus(h_2 context) {
        return h_2.b_2.a_2.d(this, context);
    }
}
