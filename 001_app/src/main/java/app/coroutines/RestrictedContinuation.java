package app.coroutines;

import app.coroutine.e_2;
import app.coroutine.h_2;
import app.coroutine.i_2;

public abstract class RestrictedContinuation extends BaseContinuation {
    public RestrictedContinuation(e_2 continuation) {
        super(continuation);
        // A null completion is allowed. Otherwise its context must be i_2.d itself, compared by
        // identity.
        if (continuation != null) {
            if (continuation.c() != i_2.d) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
            }
        }
    }

    @Override
    public h_2 c() {
        return i_2.d;
    }
}
