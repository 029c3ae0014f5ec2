package app.adb;

/**
 * onError carries a failure, and onResult carries a value of any type.
 */
public interface ResultCallback {
    void onError(Throwable throwable);

    void onResult(Object result);
}
