/*
 * Formats the clipboard autosync flag as a key=value argument string.
 */
package app.control;

public abstract class ClipboardArgs {
    public static final String clipboardAutosyncArg(boolean enabled) {
        return "clipboard_autosync=" + enabled;
    }
}
