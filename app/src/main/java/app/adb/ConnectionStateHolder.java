/*
 * Guards the connection lifecycle state shared by the connect, disconnect and close paths. Every
 * method is synchronized on the holder, so each check-and-set is atomic. A pending close, set by
 * tryDisconnect(true) or release, blocks later connects and stops markConnected from taking
 * effect. Once the state is RELEASED, these methods no longer change it.
 */
package app.adb;

public final class ConnectionStateHolder {
    public boolean closeRequested;
    public AdbClient.ConnectionState state = AdbClient.ConnectionState.DISCONNECTED;

    /**
     * Refused when a close is pending or the state is RELEASED, CONNECTING or DISCONNECTING, so
     * two connect attempts cannot overlap.
     */
    public synchronized boolean tryBeginConnect() {
        if (!this.closeRequested && this.state != AdbClient.ConnectionState.RELEASED && this.state != AdbClient.ConnectionState.CONNECTING
                && this.state != AdbClient.ConnectionState.DISCONNECTING) {
            this.state = AdbClient.ConnectionState.CONNECTING;
            return true;
        }
        return false;
    }

    public synchronized boolean tryDisconnect(boolean closeAfterCurrentTask) {
        if (this.state == AdbClient.ConnectionState.RELEASED) {
            return false;
        }
        // A close request succeeds only once; a second call returns false. It moves any
        // non-released state, even DISCONNECTED, to DISCONNECTING.
        if (closeAfterCurrentTask) {
            if (this.closeRequested) {
                return false;
            }
            this.closeRequested = true;
            this.state = AdbClient.ConnectionState.DISCONNECTING;
            return true;
        }
        if (!this.closeRequested && this.state != AdbClient.ConnectionState.DISCONNECTED && this.state != AdbClient.ConnectionState.DISCONNECTING) {
            this.state = AdbClient.ConnectionState.DISCONNECTING;
            return true;
        }
        return false;
    }

    public synchronized void markConnected() {
        if (!this.closeRequested && this.state != AdbClient.ConnectionState.DISCONNECTING) {
            this.state = AdbClient.ConnectionState.CONNECTED;
        }
    }

    public synchronized void markDisconnecting() {
        if (this.state == AdbClient.ConnectionState.RELEASED) {
            return;
        }
        // Settles on DISCONNECTED unless a close was requested, in which case the holder stays in
        // DISCONNECTING.
        this.state = this.closeRequested ? AdbClient.ConnectionState.DISCONNECTING : AdbClient.ConnectionState.DISCONNECTED;
    }

    public synchronized AdbClient.ConnectionState updateAfterDisconnect(boolean reconnect) {
        // Only a CONNECTED state with no reconnect is reset; the caller gets whichever state
        // remains.
        if (this.state == AdbClient.ConnectionState.CONNECTED && !reconnect) {
            this.state = AdbClient.ConnectionState.DISCONNECTED;
        }
        return this.state;
    }

    public synchronized void release() {
        this.closeRequested = true;
        this.state = AdbClient.ConnectionState.RELEASED;
    }
}
