/*
 * Gives a coroutine context element a key fixed at construction, so one object serves both as an
 * element and as a one-entry context. The key is checked for null once and never reassigned, and
 * every lookup, removal or merge compares against it through the library helpers.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;



/**
 * Subclasses supply only the key. fold, get, minusKey and plus all delegate to the shared helpers
 * in CoroutineContext.Element.DefaultImpls.
 */
public abstract class AbstractCoroutineContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key key;

    public AbstractCoroutineContextElement(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        // This is the only method that answers from local state. get and minusKey compare the
        // requested key against this value.
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        // The library helper returns an empty context when the key matches this element's key, and
        // otherwise returns this element unchanged.
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
