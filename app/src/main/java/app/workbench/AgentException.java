package app.workbench;

import java.io.IOException;

/**
 * An ERROR frame (type 11) from the agent: a code such as DEVICE_FAILED and its message. The
 * agent itself is fine, so AgentConnection.handleError does not restart it.
 */
public final class AgentException extends IOException {
    public final String code;

    public AgentException(String code, String message) {
        super(code + ": " + message);
        this.code = code;
    }
}
