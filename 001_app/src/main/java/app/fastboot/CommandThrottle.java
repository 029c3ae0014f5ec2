package app.fastboot;

/**
 * 命令节流：相同命令在间隔内重复出现时予以抑制。
 */
public final class CommandThrottle {
    public String lastCommand;
    public final long interval;
    public long lastTime;

    public CommandThrottle(long interval) {
        this.interval = interval;
        this.lastTime = Long.MIN_VALUE;
    }

    public final boolean allow(String command, long time) {
        n5.k_2.e(command, "command");
        String trimmed = u5.c0_2.G0(command).toString();

        // Suppressed only when the same trimmed command repeats within interval. An earlier time
        // resets the window, and suppressed calls do not extend it.
        if (n5.k_2.a(trimmed, lastCommand) && time >= lastTime && (time - lastTime < interval)) {
            return false;
        } else {
            lastCommand = trimmed;

            lastTime = time;

            return true;
        }
    }
}
