/*
 * Declares the receiver a control panel calls. Each fixed control has its own no-argument method,
 * while removing or editing a user-defined control passes the CustomControlButton involved, so one
 * implementor handles the whole panel.
 */
package app.ui2;

import com.bramerio.adbassist.model.CustomControlButton;

/** Callback for control panel actions. */
public interface ControlPanelListener {
    void onHomeClick();
    void onBackClick();
    void onRecentTasksClick();
    void onRemoveButton(CustomControlButton button);
    void onEditButton(CustomControlButton button);
    void onPowerKeyClick();
    void onVolumeUpClick();
    void onVolumeDownClick();
    void onMuteClick();
    void onScreenPowerClick();
    void onRotateClick();
    void onWirelessDebugClick();
    void onScreenshotClick();
    void onRebootClick();
    void onAnimSpeedClick();
    void onDpiClick();
    void onResolutionClick();
    void onVibrateClick();
    void onBrightnessClick();
    void onAddControlClick();
}
