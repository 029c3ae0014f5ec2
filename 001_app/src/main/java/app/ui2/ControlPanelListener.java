package app.ui2;

import com.bramerio.adbassist.model.CustomControlButton;

/** Callback for control panel actions. */
public interface ControlPanelListener {
    /**
     * Implementations must provide all twenty methods, since the interface declares no default
     * bodies.
     */
    void onStartService();
    void onStopService();
    void onRunCommand();
    void onRemoveButton(CustomControlButton button);
    void onEditButton(CustomControlButton button);
    void onClearLog();
    void onExport();
    void onImport();
    void onSettingsChanged();
    void onToggleMode();
    void onRefresh();
    void onReset();
    void onShowHelp();
    void onGoBack();
    void onLoadProfile();
    void onNewProfile();
    void onSaveProfile();
    void onDeleteProfile();
    void onStopCommand();
    void onCopyLog();
}
