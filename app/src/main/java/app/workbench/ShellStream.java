/*
 * Wraps a shell's input and output streams with a close action that runs at most once, however
 * many times or threads call close.
 */
package app.workbench;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function0;


public final class ShellStream implements Closeable {
  public final InputStream input;
  public final OutputStream output;
  public final Function0 closeAction;
  public final AtomicBoolean closed = new AtomicBoolean(false);

  public ShellStream(
      InputStream input,
      OutputStream output,
      Function0 closeAction) {
    super();
    this.input = input;
    this.output = output;
    this.closeAction = closeAction;
  }

  public final InputStream getInput() {
    return this.input;
  }

  public final OutputStream getOutput() {
    return this.output;
  }

  @Override
  public final void close() {
    // compareAndSet lets only the first caller through, so a stream released both on failure and
    // after its command finishes still runs closeAction once.
    if (!this.closed.compareAndSet(false, true)) {
      return;
    }
    this.closeAction.invoke();
  }
}
