/*
 * Declares the callbacks a quick-command picker raises: a chosen command or index, edited text,
 * and confirmation.
 */
package app.ui2;

import app.terminal.quick.TerminalQuickCommand;

/** Callback for quick command selection. */
public interface ActionListener {
    void onItemSelected(TerminalQuickCommand command);
    void onIndexSelected(int index);
    void onValueChanged(String value);
    void onConfirm();
}
