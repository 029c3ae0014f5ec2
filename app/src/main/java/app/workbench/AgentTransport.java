/*
 * Pushes bytes to a remote file with a given mode and opens shell streams.
 */
package app.workbench;

import java.io.IOException;

public interface AgentTransport {

  public abstract void pushFile(byte[] data, String remotePath, int mode)
      throws IOException, InterruptedException;

  public abstract ShellStream openShell(String command);
}
