package adb.parse;

/** What the remote-screen button does next. */
public enum RemoteScreenAction {
    START,
    STOP
}
