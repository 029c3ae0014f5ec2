/*
 * Callbacks reporting clipboard text, device name, errors, readiness, timestamps and video size.
 */
package app.control;

public interface Listener {
    void onClipboard(String text);

    void onDeviceName(String name);

    void onError(Throwable error);

    void onReady();

    void onTimestamp(long timestamp);

    void onVideoSize(int width, int height);
}
