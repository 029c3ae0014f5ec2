package app.coroutines;

import app.coroutine.e_2;

import n5.h_2;
import n5.k_2;
import n5.u_2;

/**
 * b() reports the arity given to the constructor.
 */
public abstract class RestrictedLambda extends RestrictedContinuation implements h_2 {
    public final int arity;

    public RestrictedLambda(int i, e_2 continuation) {
        super(continuation);
        this.arity = i;
    }

    @Override
    public int b() {
        return this.arity;
    }

    @Override
    public String toString() {
        // Without a completion the lambda is rendered through u_2.e. With one, it is rendered as a
        // continuation location.
        if (getCompletion() == null) {
            String e = u_2.e(this);
            k_2.d(e, "renderLambdaToString(...)");
            return e;
        }
        return super.toString();
    }
}
