/*
 * Reports either a typed result or the Throwable that ended the work.
 */
package app.adb;

public interface ResultCallback<T> {
    void onError(Throwable throwable);

    void onResult(T result);
}
