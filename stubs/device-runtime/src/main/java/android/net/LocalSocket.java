/*
 * Stand-in for android.net.LocalSocket on the device stand-in's app_process: one accepted
 * connection of a LocalServerSocket, over a Unix-domain socket channel.
 */
package android.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LocalSocket implements Closeable {
    /**
     * A device's LocalSocket streams are not closed by an interrupt of the thread that uses them;
     * a SocketChannel is. So reads and writes run on these threads, which nothing interrupts.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "LocalSocket-io");
        thread.setDaemon(true);
        return thread;
    });

    private final SocketChannel channel;

    LocalSocket(SocketChannel channel) {
        this.channel = channel;
    }

    public InputStream getInputStream() {
        InputStream in = Channels.newInputStream(channel);
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return uninterrupted(() -> in.read(b, off, len));
            }
        };
    }

    public OutputStream getOutputStream() {
        OutputStream out = Channels.newOutputStream(channel);
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                uninterrupted(() -> {
                    out.write(b, off, len);
                    return len;
                });
            }
        };
    }

    /** Runs io on an I/O thread and waits for it; an interrupt meanwhile is kept for the caller. */
    private static int uninterrupted(Callable<Integer> io) throws IOException {
        Future<Integer> result = IO.submit(io);
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return result.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (ExecutionException e) {
                    throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }
}
