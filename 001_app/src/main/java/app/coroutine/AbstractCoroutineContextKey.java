package app.coroutine;

import app.coroutine.h_2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;



public abstract class AbstractCoroutineContextKey implements h_2.c_2 {
    public final Function1 safeCast;
    public final h_2.c_2 topKey;

    public AbstractCoroutineContextKey(h_2.c_2 baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chained keys collapse to the first base that is not an AbstractCoroutineContextKey, so
        // isKey matches that root key at any depth.
        this.topKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topKey : baseKey;
    }

    public final boolean isKey(h_2.c_2 key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topKey == key;
    }

    public final h_2.b_2 tryCast(h_2.b_2 element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (h_2.b_2) this.safeCast.g(element);
    }
}
