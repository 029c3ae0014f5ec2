/*
 * Stand-in for an Android device with adbd, for running and testing the app on one machine: it
 * serves the ADB protocol on 127.0.0.1 (CNXN with RSA AUTH, streams; shell:, sync:,
 * localabstract:, tcpip:, reboot:), and wireless debugging's pairing by code on a second port (the
 * stand-in's plain exchange, not TLS/SPAKE2: see README.md), over a data folder that holds the device's state: properties,
 * packages, settings, its files (/data, /sdcard) and its log. Shells are this machine's /bin/sh
 * with the stand-in's device commands (toolbox.sh) first on PATH. Not a device: see README.md.
 */
package com.bramerio.adbassist.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public final class DeviceStandIn implements Closeable {

    /** Device commands: each a symbolic link to the one toolbox script. */
    static final String[] COMMANDS = {"getprop", "setprop", "wm", "dumpsys", "pm", "am", "monkey", "input",
            "settings", "screencap", "cmd", "logcat", "app_process"};
    /** Device folders and where they live in the data folder (bind-mounted there for shells). */
    static final String[][] MOUNTS = {{"/data", "fs/data"}, {"/sdcard", "fs/sdcard"}, {"/system/bin", "bin"}};
    private static final String RES = "/com/bramerio/adbassist/standin/";
    private static final String[] DEFAULTS = {"props", "packages", "settings/system", "settings/global",
            "settings/secure", "battery", "thermal", "wm"};

    final Path data;
    /** True when shells run in their own mount namespace with the device folders mounted. */
    final boolean namespace;
    private final int port;
    private final ServerSocket pairingServer;
    private final Map<Integer, ServerSocket> servers = new ConcurrentHashMap<>();
    final Set<AdbSession> sessions = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

    public static void main(String[] args) throws IOException {
        int port = 5555;
        int pairingPort = 0;
        Path data = null;
        for (String a : args) {
            if (a.startsWith("--port=")) {
                port = Integer.parseInt(a.substring(7));
            } else if (a.startsWith("--pairing-port=")) {
                pairingPort = Integer.parseInt(a.substring(15));
            } else if (a.startsWith("--data=")) {
                data = Path.of(a.substring(7));
            } else {
                data = null;
                break;
            }
        }
        if (data == null) {
            System.err.println("usage: DeviceStandIn [--port=5555] [--pairing-port=0] --data=<folder>");
            System.exit(2);
        }
        DeviceStandIn device = new DeviceStandIn(port, pairingPort, data);
        Runtime.getRuntime().addShutdownHook(new Thread(device::close));
        System.out.println("device stand-in listening on 127.0.0.1:" + device.getPort() + ", data " + device.data
                + (device.namespace ? "" : " (no mount namespace: /data and /sdcard only through sync)"));
        System.out.println("pairing: 127.0.0.1:" + device.getPairingPort() + ", code " + device.getPairingCode());
    }

    /** Starts a device on 127.0.0.1:port (0 = any free port) over dataDir, made with defaults if new. */
    public static DeviceStandIn start(int port, Path dataDir) throws IOException {
        return new DeviceStandIn(port, 0, dataDir);
    }

    private DeviceStandIn(int port, int pairingPort, Path dataDir) throws IOException {
        data = dataDir.toAbsolutePath().normalize();
        for (String[] m : MOUNTS) {
            if (data.startsWith(m[0])) {
                throw new IOException("the data folder must not lie under " + m[0]);
            }
        }
        prepareData();
        namespace = probeNamespace();
        this.port = listen(port);
        setProp("service.adb.tcp.port", String.valueOf(this.port));
        log('I', "adbd", "adbd started, listening on port " + this.port);
        pairingServer = listenPairing(pairingPort);
    }

    public int getPort() {
        return port;
    }

    public Path getDataDir() {
        return data;
    }

    /** The port of wireless debugging's "pair with code" (the dialog that shows the code). */
    public int getPairingPort() {
        return pairingServer.getLocalPort();
    }

    /** The code the device shows: <data>/pairing_code. */
    public String getPairingCode() {
        return readLines(data.resolve("pairing_code")).get(0).trim();
    }

    @Override
    public void close() {
        closed = true;
        try {
            pairingServer.close();
        } catch (IOException ignored) {
        }
        for (ServerSocket s : servers.values()) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (AdbSession s : sessions) {
            s.close();
        }
    }

    /** Listens on another port too (tcpip:); returns the bound port. */
    synchronized int listen(int p) throws IOException {
        if (p != 0 && servers.containsKey(p)) {
            return p;
        }
        ServerSocket server = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        int bound = server.getLocalPort();
        servers.put(bound, server);
        Thread t = new Thread(() -> {
            while (!closed && !server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    AdbSession session = new AdbSession(this, socket);
                    sessions.add(session);
                    Thread st = new Thread(session, "adb-session-" + socket.getPort());
                    st.setDaemon(true);
                    st.start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "adb-accept-" + bound);
        t.start();
        return bound;
    }

    // ---- pairing by code ----

    /**
     * Shows a code (kept from <data>/pairing_code when that holds 6 digits, else a new one written
     * there) and serves the plain pairing exchange: the client sends one line "PAIR <code>
     * <base64 key> <name>"; the right code trusts the key in <data>/adb_keys and is answered
     * "OK <model>", anything else "FAIL <reason>".
     */
    private ServerSocket listenPairing(int p) throws IOException {
        Path codeFile = data.resolve("pairing_code");
        List<String> old = readLines(codeFile);
        if (old.isEmpty() || !old.get(0).trim().matches("\\d{6}")) {
            Files.writeString(codeFile, String.format("%06d%n", new SecureRandom().nextInt(1_000_000)));
        }
        ServerSocket server = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        log('I', "adbd", "pairing code " + getPairingCode() + ", pairing port " + server.getLocalPort());
        Thread t = new Thread(() -> {
            while (!closed && !server.isClosed()) {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(10_000);
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                            StandardCharsets.UTF_8)).readLine();
                    String reply = pair(line == null ? "" : line);
                    OutputStream out = socket.getOutputStream();
                    out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    if (server.isClosed()) {
                        break;
                    }
                }
            }
        }, "adb-pairing-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
        return server;
    }

    private String pair(String line) throws IOException {
        String[] f = line.split(" ", 3);
        if (f.length < 3 || !f[0].equals("PAIR")) {
            return "FAIL bad request";
        }
        if (!f[1].equals(getPairingCode())) {
            log('W', "adbd", "pairing refused: wrong pairing code");
            return "FAIL wrong pairing code";
        }
        try {
            AdbSession.parseKey(f[2].split(" ")[0]);
        } catch (GeneralSecurityException e) {
            return "FAIL bad key";
        }
        synchronized (DeviceStandIn.class) {
            Files.writeString(data.resolve("adb_keys"), f[2].trim() + "\n", StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        }
        log('I', "adbd", "paired with " + f[2].substring(f[2].indexOf(' ') + 1));
        return "OK " + prop("ro.product.model");
    }

    // ---- device state ----

    String prop(String name) {
        for (String line : readLines(data.resolve("props"))) {
            if (line.startsWith(name + "=")) {
                return line.substring(name.length() + 1);
            }
        }
        return "";
    }

    synchronized void setProp(String name, String value) {
        List<String> lines = new ArrayList<>();
        for (String line : readLines(data.resolve("props"))) {
            if (!line.startsWith(name + "=")) {
                lines.add(line);
            }
        }
        lines.add(name + "=" + value);
        try {
            Files.write(data.resolve("props"), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Appends a logcat -v threadtime line to the device log. */
    void log(char level, String tag, String message) {
        long pid = ProcessHandle.current().pid();
        String line = String.format("%s %5d %5d %c %s: %s%n",
                new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()), pid, Thread.currentThread().getId(),
                level, tag, message);
        synchronized (DeviceStandIn.class) {
            try {
                Files.writeString(data.resolve("log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException ignored) {
            }
        }
    }

    /** Where a device path lives on this machine (the same place a shell sees it). */
    Path devicePath(String path) {
        String n = Path.of("/").resolve(path).normalize().toString();
        for (String[] m : MOUNTS) {
            if (n.equals(m[0]) || n.startsWith(m[0] + "/")) {
                return data.resolve(m[1] + n.substring(m[0].length()));
            }
        }
        return Path.of(n);
    }

    /** A shell of the device: command, or an interactive sh when command is null. */
    ProcessBuilder shell(String command) {
        List<String> cmd = new ArrayList<>();
        String run = command == null ? "exec /bin/sh" : "exec /bin/sh -c \"$1\"";
        if (namespace) {
            cmd.addAll(List.of("unshare", "-m", "--propagation", "private", "/bin/sh", "-c", mountScript()
                    + " && cd / && " + run));
        } else {
            cmd.addAll(List.of("/bin/sh", "-c", "cd / && " + run));
        }
        cmd.add("sh");
        if (command != null) {
            cmd.add(command);
        }
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Map<String, String> env = pb.environment();
        String hostPath = env.getOrDefault("PATH", "/usr/local/bin:/usr/bin:/bin");
        env.put("PATH", (namespace ? "/system/bin" : data.resolve("bin").toString()) + ":" + hostPath);
        env.put("STANDIN_DATA", data.toString());
        env.put("STANDIN_JAVA", Path.of(System.getProperty("java.home"), "bin", "java").toString());
        env.put("HOME", "/");
        env.put("TMPDIR", "/data/local/tmp");
        env.put("ANDROID_DATA", "/data");
        env.put("ANDROID_ROOT", "/system");
        env.put("EXTERNAL_STORAGE", "/sdcard");
        return pb;
    }

    private static String mountScript() {
        StringBuilder sb = new StringBuilder();
        for (String[] m : MOUNTS) {
            sb.append(sb.length() == 0 ? "" : " && ").append("mount --bind \"$STANDIN_DATA/").append(m[1])
                    .append("\" ").append(m[0]);
        }
        return sb.toString();
    }

    /** Shells get their own mount namespace when this machine allows it (root, unshare). */
    private boolean probeNamespace() {
        try {
            for (String[] m : MOUNTS) {
                Files.createDirectories(Path.of(m[0]));
            }
            ProcessBuilder pb = new ProcessBuilder("unshare", "-m", "--propagation", "private", "/bin/sh", "-c",
                    mountScript() + " && test -x /system/bin/getprop").redirectErrorStream(true);
            pb.environment().put("STANDIN_DATA", data.toString());
            Process p = pb.start();
            p.getInputStream().transferTo(System.err);
            return p.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    private void prepareData() throws IOException {
        boolean fresh = !Files.exists(data.resolve("props"));
        for (String dir : new String[] {"bin", "settings", "abstract", "framework", "fs/data/local/tmp",
                "fs/data/app", "fs/data/data", "fs/sdcard/Download", "fs/sdcard/DCIM", "fs/sdcard/Pictures"}) {
            Files.createDirectories(data.resolve(dir));
        }
        if (fresh) {
            for (String name : DEFAULTS) {
                copyResource("defaults/" + name, data.resolve(name));
            }
            for (String line : readLines(data.resolve("packages"))) {
                String[] f = line.split(" ");
                if (f.length > 2 && f[2].equals("user")) {
                    Files.createDirectories(devicePath(f[1]).getParent());
                    Files.write(devicePath(f[1]), new byte[0]);
                    Files.createDirectories(data.resolve("fs/data/data").resolve(f[0]));
                }
            }
            writeScreen();
        }
        // the commands are installed at each start, so a data folder follows the stand-in's version
        Path bin = data.resolve("bin");
        copyResource("toolbox.sh", bin.resolve("toolbox"));
        Files.setPosixFilePermissions(bin.resolve("toolbox"), PosixFilePermissions.fromString("rwxr-xr-x"));
        for (String c : COMMANDS) {
            Files.deleteIfExists(bin.resolve(c));
            Files.createSymbolicLink(bin.resolve(c), Path.of("toolbox"));
        }
        Files.deleteIfExists(bin.resolve("sh"));
        Files.createSymbolicLink(bin.resolve("sh"), Path.of("/bin/sh"));
        // app_process's android.* classes: -Dstandin.runtime=<jar>, else stubs/device-runtime's built jar
        Path runtime = System.getProperty("standin.runtime") != null ? Path.of(System.getProperty("standin.runtime"))
                : codeSource().getParent().getParent().resolveSibling("device-runtime/target/device-runtime.jar");
        if (Files.isRegularFile(runtime)) {
            Files.copy(runtime, data.resolve("framework/device-runtime.jar"), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** stubs/device/target/classes, or this module's jar beside it. */
    private static Path codeSource() {
        try {
            java.security.CodeSource source = DeviceStandIn.class.getProtectionDomain().getCodeSource();
            if (source != null && source.getLocation() != null) {
                return Path.of(source.getLocation().toURI());
            }
            // A class loader that gives no code source (Robolectric's sandbox): the class file's URL
            String url = DeviceStandIn.class.getResource("DeviceStandIn.class").toString();
            String root = url.startsWith("jar:") ? url.substring(4, url.indexOf("!/"))
                    : url.substring(0, url.length() - DeviceStandIn.class.getName().length() - ".class".length());
            return Path.of(new java.net.URI(root));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** screencap's picture: one plain colour, a tenth of the screen size. */
    private void writeScreen() throws IOException {
        String[] size = "108x240".split("x");
        for (String line : readLines(data.resolve("wm"))) {
            if (line.startsWith("physical_size=")) {
                size = line.substring(14).split("x");
            }
        }
        BufferedImage img = new BufferedImage(Math.max(1, Integer.parseInt(size[0]) / 10),
                Math.max(1, Integer.parseInt(size[1]) / 10), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3F51B5));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ImageIO.write(img, "png", data.resolve("screen.png").toFile());
    }

    private static void copyResource(String name, Path to) throws IOException {
        try (InputStream in = DeviceStandIn.class.getResourceAsStream(RES + name)) {
            if (in == null) {
                throw new IOException("missing resource " + name);
            }
            Files.createDirectories(to.getParent());
            Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<String> readLines(Path file) {
        try {
            return Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return List.of();
        }
    }
}
