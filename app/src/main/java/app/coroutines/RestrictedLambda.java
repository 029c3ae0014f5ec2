package app.coroutines;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.coroutines.Continuation;


/**
 * b() reports the arity given to the constructor.
 */
public abstract class RestrictedLambda extends RestrictedContinuation implements FunctionBase {
    public final int arity;

    public RestrictedLambda(int i, Continuation continuation) {
        super(continuation);
        this.arity = i;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        // Without a completion the lambda is rendered through Reflection.renderLambdaToString. With one, it is rendered as a
        // continuation location.
        if (getCompletion() == null) {
            String e = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(e, "renderLambdaToString(...)");
            return e;
        }
        return super.toString();
    }
}
