/*
 * Picks the control state from the running flag: a running session offers STOP with the stop icon,
 * and an idle one offers START with the start icon.
 */
package adb.parse;

import res.DrawableRes;

public abstract class RemoteScreenControls {
    public static final RemoteScreenControlState controlStateFor(boolean isRunning) {
        if (isRunning) {
            return new RemoteScreenControlState(RemoteScreenAction.STOP, DrawableRes.ic_remote_stop, "停止远控");
        }
        return new RemoteScreenControlState(RemoteScreenAction.START, DrawableRes.ic_remote_start, "开始远控");
    }
}
