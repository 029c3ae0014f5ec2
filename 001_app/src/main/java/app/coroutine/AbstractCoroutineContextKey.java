package app.coroutine;

import app.coroutine.h_2;

import m5.l_2;

import n5.k_2;

public abstract class AbstractCoroutineContextKey implements h_2.c_2 {
    public final l_2 safeCast;
    public final h_2.c_2 topKey;

    public AbstractCoroutineContextKey(h_2.c_2 baseKey, l_2 safeCast) {
        k_2.e(baseKey, "baseKey");
        k_2.e(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chained keys collapse to the first base that is not an AbstractCoroutineContextKey, so
        // isKey matches that root key at any depth.
        this.topKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topKey : baseKey;
    }

    public final boolean isKey(h_2.c_2 key) {
        k_2.e(key, "key");
        return key == this || this.topKey == key;
    }

    public final h_2.b_2 tryCast(h_2.b_2 element) {
        k_2.e(element, "element");
        return (h_2.b_2) this.safeCast.g(element);
    }
}
