/*
 * Suppresses a command whose trimmed text equals the last allowed one when less than interval has
 * passed since it; every allowed command becomes the new reference, and the first call always
 * passes because lastCommand starts null.
 */
package app.fastboot;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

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
        Intrinsics.checkNotNullParameter(command, "command");
        String trimmed = StringsKt.trim(command).toString();

        // A time earlier than lastTime is always allowed, since the window test needs time >=
        // lastTime.
        if (Intrinsics.areEqual(trimmed, lastCommand) && time >= lastTime && (time - lastTime < interval)) {
            return false;
        } else {
            lastCommand = trimmed;

            lastTime = time;

            return true;
        }
    }
}
