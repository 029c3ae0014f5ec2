/*
 * Device stand-in: one ADB connection as adbd serves it — handshake (CNXN, RSA AUTH against
 * <data>/adb_keys), streams (OPEN/OKAY/WRTE/CLSE with one WRTE in flight each way) and the
 * services shell:, sync:, localabstract:, tcpip:, reboot:.
 */
package com.bramerio.adbassist.standin;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves one ADB connection by reading 24-byte little-endian headers and their payloads, then
 * passing each message to handle. handle runs the CNXN/AUTH handshake and, once online, routes
 * OPEN to a new stream and OKAY, WRTE and CLSE to the stream whose local id is arg1. Each OPEN
 * starts a daemon thread that serves the named service through that stream's in and out. Reads and
 * writes on those streams wait on each other's OKAYs, so only one WRTE is in flight each way.
 * Unlike adbd, the tcpip: and reboot: services do not restart anything.
 */
final class AdbSession implements Runnable {

    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            WRTE = 0x45545257, CLSE = 0x45534c43;
    static final int VERSION = 0x01000001, MAX_DATA = 1024 * 1024;
    private static final int TOKEN = 1, SIGNATURE = 2, RSAPUBLICKEY = 3;
    /** DigestInfo of SHA-1: the client signs the token as if it were a SHA-1 digest. */
    private static final byte[] SHA1_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05,
            0x00, 0x04, 0x14};

    private final DeviceStandIn device;
    private final Socket socket;
    private final OutputStream out;
    private final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile int maxData = 4096;
    private boolean online;
    private byte[] token;

    AdbSession(DeviceStandIn device, Socket socket) throws IOException {
        this.device = device;
        this.socket = socket;
        this.out = new BufferedOutputStream(socket.getOutputStream());
    }

    @Override
    public void run() {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[24];
            while (true) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int cmd = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), length = h.getInt();
                h.getInt();
                if (h.getInt() != ~cmd || length < 0 || length > MAX_DATA) {
                    break;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                handle(cmd, arg0, arg1, payload);
            }
        } catch (IOException | GeneralSecurityException ignored) {
            // the connection ended
        } finally {
            close();
        }
    }

    void close() {
        device.sessions.remove(this);
        for (Stream s : streams.values()) {
            s.remoteClosed();
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(int cmd, int arg0, int arg1, byte[] payload) throws IOException, GeneralSecurityException {
        if (cmd == CNXN) {
            maxData = Math.min(arg1, MAX_DATA);
            online = false;
            if (device.prop("ro.adb.secure").equals("0")) {
                connected(arg0);
            } else {
                sendToken();
            }
            return;
        }
        if (cmd == AUTH && !online) {
            if (arg0 == SIGNATURE && token != null && trusted(token, payload)) {
                connected(VERSION);
            } else if (arg0 == SIGNATURE) {
                sendToken();
            } else if (arg0 == RSAPUBLICKEY) {
                String key = new String(payload, StandardCharsets.UTF_8).replace("\0", "").trim();
                // Where adbd asks the user on the device whether to allow a new key, the property
                // standin.adb.allow_new_keys answers at once. A refusal closes this connection.
                if (!device.prop("standin.adb.allow_new_keys").equals("1")) {
                    device.log('W', "adbd", "the user did not allow the key of " + key.substring(key.indexOf(' ') + 1));
                    socket.close();
                    return;
                }
                parseKey(key.split(" ")[0]);
                Files.writeString(device.data.resolve("adb_keys"), key + "\n", StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
                device.log('I', "adbd", "the user allowed the key of " + key.substring(key.indexOf(' ') + 1));
                connected(VERSION);
            }
            return;
        }
        if (!online) {
            return;
        }
        Stream s = streams.get(arg1);
        if (cmd == OPEN) {
            open(arg0, new String(payload, StandardCharsets.UTF_8).replace("\0", ""));
        } else if (cmd == OKAY && s != null) {
            s.okay();
        } else if (cmd == WRTE && s != null) {
            s.inbox.add(payload);
        } else if (cmd == CLSE && s != null) {
            s.remoteClosed();
        }
    }

    private void sendToken() throws IOException {
        token = new byte[20];
        new SecureRandom().nextBytes(token);
        send(AUTH, TOKEN, 0, token, 0, token.length);
    }

    private void connected(int clientVersion) throws IOException {
        online = true;
        String banner = "device::ro.product.name=" + device.prop("ro.product.name") + ";ro.product.model="
                + device.prop("ro.product.model") + ";ro.product.device=" + device.prop("ro.product.device")
                + ";features=shell_v2,cmd\0";
        byte[] b = banner.getBytes(StandardCharsets.UTF_8);
        send(CNXN, Math.min(clientVersion, VERSION), maxData, b, 0, b.length);
    }

    private boolean trusted(byte[] token, byte[] signature) throws GeneralSecurityException {
        for (String line : DeviceStandIn.readLines(device.data.resolve("adb_keys"))) {
            if (line.isBlank()) {
                continue;
            }
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(parseKey(line.trim().split(" ")[0]));
            verifier.update(SHA1_INFO);
            verifier.update(token);
            try {
                if (verifier.verify(signature)) {
                    return true;
                }
            } catch (GeneralSecurityException ignored) {
                // a signature of another size: another key
            }
        }
        return false;
    }

    /** Android's RSA public key: base64 of {len, n0inv, n[len], rr[len], e}, words little-endian. */
    static PublicKey parseKey(String base64) throws GeneralSecurityException {
        try {
            ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(base64)).order(ByteOrder.LITTLE_ENDIAN);
            int words = b.getInt();
            b.getInt();
            byte[] n = new byte[words * 4];
            for (int i = n.length - 1; i >= 0; i--) {
                n[i] = b.get();
            }
            b.position(b.position() + words * 4);
            int e = b.getInt();
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, n),
                    BigInteger.valueOf(e)));
        } catch (RuntimeException e) {
            throw new GeneralSecurityException("bad adb key", e);
        }
    }

    void send(int cmd, int arg0, int arg1, byte[] data, int off, int len) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        int sum = 0;
        for (int i = off; i < off + len; i++) {
            sum += data[i] & 0xff;
        }
        h.putInt(cmd).putInt(arg0).putInt(arg1).putInt(len).putInt(sum).putInt(~cmd);
        synchronized (out) {
            out.write(h.array());
            out.write(data, off, len);
            out.flush();
        }
    }

    // ---- streams and services ----

    private void open(int remoteId, String service) {
        Stream s = new Stream(nextId.getAndIncrement(), remoteId);
        streams.put(s.id, s);
        Thread t = new Thread(() -> {
            try {
                serve(s, service);
            } catch (IOException ignored) {
                // the client or the service went away
            } finally {
                s.close();
            }
        }, "adb-stream-" + service);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Stream s, String service) throws IOException {
        if (service.startsWith("shell:")) {
            String command = service.substring(6);
            // Unlike adbd, which gives an interactive shell a terminal, this process runs on
            // pipes, with its error output merged into standard output by DeviceStandIn.shell.
            Process p = device.shell(command.isEmpty() ? null : command).start();
            s.accept(() -> {
                p.descendants().forEach(ProcessHandle::destroyForcibly);
                p.destroyForcibly();
            });
            Thread stdin = new Thread(() -> {
                try (OutputStream o = p.getOutputStream()) {
                    byte[] buf = new byte[64 * 1024];
                    for (int n; (n = s.in.read(buf)) > 0; ) {
                        o.write(buf, 0, n);
                        o.flush();
                    }
                } catch (IOException ignored) {
                    // the shell ended
                }
            });
            stdin.setDaemon(true);
            stdin.start();
            p.getInputStream().transferTo(s.out);
            try {
                p.waitFor();
            } catch (InterruptedException ignored) {
                // closing anyway
            }
        } else if (service.startsWith("sync:")) {
            s.accept(() -> { });
            Sync.serve(device, s.in, s.out);
        } else if (service.startsWith("localabstract:")) {
            SocketChannel ch;
            try {
                // Linux abstract sockets are stood in for by Unix socket files named
                // <data>/abstract/<name>, not by the abstract namespace.
                ch = SocketChannel.open(UnixDomainSocketAddress.of(
                        device.data.resolve("abstract").resolve(service.substring(14))));
            } catch (IOException | RuntimeException e) {
                s.refuse();
                return;
            }
            s.accept(() -> close(ch));
            Thread up = new Thread(() -> {
                byte[] buf = new byte[64 * 1024];
                try {
                    for (int n; (n = s.in.read(buf)) > 0; ) {
                        ByteBuffer bb = ByteBuffer.wrap(buf, 0, n);
                        while (bb.hasRemaining()) {
                            ch.write(bb);
                        }
                    }
                } catch (IOException ignored) {
                    // the socket closed
                }
                close(ch);
            });
            up.setDaemon(true);
            up.start();
            try (ch) {
                ByteBuffer bb = ByteBuffer.allocate(64 * 1024);
                while (ch.read(bb) > 0) {
                    s.out.write(bb.array(), 0, bb.position());
                    bb.clear();
                }
            }
        } else if (service.startsWith("tcpip:")) {
            s.accept(() -> { });
            int port;
            try {
                port = Integer.parseInt(service.substring(6).trim());
            } catch (NumberFormatException e) {
                port = 0;
            }
            if (port <= 0 || port > 65535) {
                s.out.write(("invalid port\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            s.out.write(("restarting in TCP mode port: " + port + "\n").getBytes(StandardCharsets.UTF_8));
            s.close();
            // Unlike adbd, which restarts and drops its connections, this keeps the current
            // connection and every listening port. It only adds a listener on the new port, and a
            // port already listened on is left as it is.
            device.setProp("service.adb.tcp.port", String.valueOf(port));
            device.log('I', "adbd", "restarting in TCP mode port: " + port);
            device.listen(port);
        } else if (service.startsWith("reboot:") || service.equals("reboot")) {
            s.accept(() -> { });
            String target = service.startsWith("reboot:") ? service.substring(7) : "";
            // No reboot happens. The reason goes to the log and only this connection closes, while
            // the listeners keep accepting, so a client can reconnect at once.
            device.log('I', "ShutdownThread", "Rebooting, reason: " + (target.isEmpty() ? "adb" : target));
            s.close();
            close();
        } else {
            s.refuse();
        }
    }

    private static void close(SocketChannel ch) {
        try {
            ch.close();
        } catch (IOException ignored) {
        }
    }

    private static final byte[] EOF = new byte[0];

    /** One stream: data from the client queues in inbox (OKAY when taken), data to it waits for OKAY. */
    final class Stream {
        final int id, remoteId;
        final LinkedBlockingQueue<byte[]> inbox = new LinkedBlockingQueue<>();
        private boolean ready = true, closed;
        private volatile Runnable onRemoteClose = () -> { };

        Stream(int id, int remoteId) {
            this.id = id;
            this.remoteId = remoteId;
        }

        void accept(Runnable onRemoteClose) throws IOException {
            this.onRemoteClose = onRemoteClose;
            send(OKAY, id, remoteId, EOF, 0, 0);
        }

        void refuse() throws IOException {
            synchronized (this) {
                closed = true;
            }
            streams.remove(id);
            send(CLSE, 0, remoteId, EOF, 0, 0);
        }

        synchronized void okay() {
            ready = true;
            notifyAll();
        }

        /** The service ended: tell the client. */
        void close() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
                notifyAll();
            }
            streams.remove(id);
            inbox.add(EOF);
            try {
                send(CLSE, id, remoteId, EOF, 0, 0);
            } catch (IOException ignored) {
                // the connection is gone
            }
        }

        /** The client closed the stream (or the connection ended): stop the service. */
        void remoteClosed() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
                notifyAll();
            }
            streams.remove(id);
            inbox.add(EOF);
            onRemoteClose.run();
        }

        final InputStream in = new InputStream() {
            private byte[] chunk = EOF;
            private int pos;

            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                while (pos == chunk.length) {
                    try {
                        chunk = inbox.take();
                    } catch (InterruptedException e) {
                        return -1;
                    }
                    pos = 0;
                    if (chunk == EOF) {
                        inbox.add(EOF);
                        return -1;
                    }
                    send(OKAY, id, remoteId, EOF, 0, 0);
                }
                int n = Math.min(len, chunk.length - pos);
                System.arraycopy(chunk, pos, b, off, n);
                pos += n;
                return n;
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                while (len > 0) {
                    int n = Math.min(len, maxData);
                    synchronized (Stream.this) {
                        while (!ready && !closed) {
                            try {
                                Stream.this.wait();
                            } catch (InterruptedException e) {
                                throw new IOException("interrupted");
                            }
                        }
                        if (closed) {
                            throw new IOException("stream closed");
                        }
                        ready = false;
                    }
                    send(WRTE, id, remoteId, b, off, n);
                    off += n;
                    len -= n;
                }
            }
        };
    }
}
