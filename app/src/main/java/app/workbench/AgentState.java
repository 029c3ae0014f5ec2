package app.workbench;

/**
 * Lifecycle of one AgentConnection: STOPPED until start(), STARTING until the agent prints its
 * READY line, DEGRADED after any failure (start() may retry), CLOSED for good.
 */
public enum AgentState {
    STOPPED,
    STARTING,
    READY,
    DEGRADED,
    CLOSED
}
