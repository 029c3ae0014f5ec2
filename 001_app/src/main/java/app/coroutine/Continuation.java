package app.coroutine;

import app.coroutine.h_2;

public interface Continuation {
    h_2 getContext();

    /**
     * The outcome arrives as a plain Object, and this interface fixes no encoding for failure.
     */
    void resumeWith(Object result);
}
