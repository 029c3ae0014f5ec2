/*
 * Stand-in for android.net.LocalServerSocket on the device stand-in's app_process: the device's
 * abstract UNIX socket <name> is the socket file $STANDIN_DATA/abstract/<name> (JDK 16+ Unix-domain
 * channels), which the stand-in's localabstract:<name> connects to. Closing removes the name, as
 * an abstract socket's name goes with it.
 */
package android.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class LocalServerSocket implements Closeable {
    private final Path path;
    private final ServerSocketChannel channel;

    public LocalServerSocket(String name) throws IOException {
        String data = System.getenv("STANDIN_DATA");
        if (data == null) {
            throw new IOException("STANDIN_DATA is not set: not on the device stand-in");
        }
        path = Paths.get(data, "abstract", name);
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            channel.bind(UnixDomainSocketAddress.of(path));
        } catch (IOException e) {
            channel.close();
            throw e;
        }
    }

    public LocalSocket accept() throws IOException {
        return new LocalSocket(channel.accept());
    }

    @Override
    public void close() throws IOException {
        try {
            channel.close();
        } finally {
            Files.deleteIfExists(path);
        }
    }
}
