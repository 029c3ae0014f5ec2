package app.workbench;

import app.adb.AdbClient;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;

/**
 * AgentTransport over one ADB client: files go through its sync push, and each destination
 * ("shell:..." or "localabstract:...") is opened as its own ADB stream.
 */
public final class SessionTransport implements AgentTransport {
    public final AdbClient client;

    public SessionTransport(AdbClient client) {
        Intrinsics.checkNotNullParameter(client, "client");
        this.client = client;
    }

    @Override
    public void pushFile(byte[] data, String remotePath, int mode) throws IOException, InterruptedException {
        this.client.pushBytes(data, remotePath, mode);
    }

    /**
     * Closing the returned stream closes the ADB stream; an error while closing is ignored.
     */
    @Override
    public ShellStream openShell(String destination) {
        var stream = this.client.openStream(destination);
        return new ShellStream(stream.openInputStream(), stream.openOutputStream(), () -> {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
