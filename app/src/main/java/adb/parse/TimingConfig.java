/*
 * Singleton that supplies a fixed delay of 1500 milliseconds.
 */
package adb.parse;

public final class TimingConfig {
    public static final TimingConfig INSTANCE = new TimingConfig();

    public final long getDelayMillis() {
        return 1500L;
    }
}
