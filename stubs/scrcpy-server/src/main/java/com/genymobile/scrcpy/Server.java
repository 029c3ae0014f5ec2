/*
 * Stand-in for the scrcpy server (the real one can't be had here), started by the SCREEN page with
 *   CLASSPATH=<jar> app_process / com.genymobile.scrcpy.Server <version> key=value...
 * on the device stand-in. It speaks the scrcpy socket protocol over the abstract socket
 * scrcpy_<scid>: it accepts video, audio (audio=true) and control, in that order; writes a dummy byte
 * on the first as soon as it is accepted, the 64-byte device name once all are; video meta (h264, size from the device's wm file scaled
 * to max_size) then a config packet and frames; raw PCM packets (silence); reads control messages,
 * records each in the device log ($STANDIN_DATA/log) and acknowledges clipboard sequences.
 */
package com.genymobile.scrcpy;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Server {
    /** The client must start the server of its own version. */
    public static final String VERSION = "2.4";

    private static final Path DATA = Paths.get(System.getenv().getOrDefault("STANDIN_DATA", "."));

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || !VERSION.equals(args[0])) {
            System.err.println("The server version (" + VERSION + ") does not match the client ("
                    + (args.length == 0 ? "none" : args[0]) + ")");
            System.exit(1);
        }
        Map<String, String> options = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                System.err.println("Invalid key=value pair: " + args[i]);
                System.exit(1);
            }
            options.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        boolean audio = Boolean.parseBoolean(options.getOrDefault("audio", "true"));
        boolean control = Boolean.parseBoolean(options.getOrDefault("control", "true"));
        int maxSize = Integer.parseInt(options.getOrDefault("max_size", "0"));
        int maxFps = Integer.parseInt(options.getOrDefault("max_fps", "0"));
        String name = "scrcpy_" + options.getOrDefault("scid", "");

        List<LocalSocket> sockets = new ArrayList<>();
        try (LocalServerSocket server = new LocalServerSocket(name)) {
            System.out.println("[server] INFO: Device: " + deviceName() + " listening on " + name);
            LocalSocket video = server.accept();
            sockets.add(video);
            DataOutputStream first = new DataOutputStream(video.getOutputStream());
            first.writeByte(0);
            first.flush();
            LocalSocket audioSocket = audio ? server.accept() : null;
            if (audioSocket != null) sockets.add(audioSocket);
            LocalSocket controlSocket = control ? server.accept() : null;
            if (controlSocket != null) sockets.add(controlSocket);

            byte[] nameBytes = new byte[64];
            byte[] model = deviceName().getBytes(StandardCharsets.UTF_8);
            System.arraycopy(model, 0, nameBytes, 0, Math.min(model.length, 63));
            first.write(nameBytes);
            first.flush();

            int[] size = videoSize(maxSize);
            Thread videoThread = start(() -> streamVideo(video.getOutputStream(), size, maxFps));
            if (audioSocket != null) start(() -> streamAudio(audioSocket.getOutputStream()));
            log("I", "scrcpy", "start " + size[0] + "x" + size[1] + " audio=" + audio + " control=" + control);
            if (controlSocket != null) {
                readControl(new DataInputStream(controlSocket.getInputStream()),
                        new DataOutputStream(controlSocket.getOutputStream()));
            } else {
                videoThread.join();
            }
        } finally {
            for (LocalSocket s : sockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            log("I", "scrcpy", "stop");
        }
        System.exit(0);
    }

    private interface Job {
        void run() throws IOException, InterruptedException;
    }

    private static Thread start(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException | InterruptedException e) {
                // the client closed the socket
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** h264 meta, one config packet, then a frame (the first a key frame) per frame interval. */
    private static void streamVideo(OutputStream out, int[] size, int maxFps) throws IOException, InterruptedException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(0x68323634);
        data.writeInt(size[0]);
        data.writeInt(size[1]);
        packet(data, 1L << 63, new byte[] {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80});
        long interval = 1000L / (maxFps > 0 ? Math.min(maxFps, 10) : 10);
        long startNs = System.nanoTime();
        for (int frame = 0; ; frame++) {
            long pts = (System.nanoTime() - startNs) / 1000;
            packet(data, (frame == 0 ? 1L << 62 : 0) | pts, new byte[] {0, 0, 0, 1, (byte) (frame == 0 ? 0x65 : 0x41), (byte) 0x88, (byte) frame});
            Thread.sleep(interval);
        }
    }

    /** raw codec, then 20 ms of 48 kHz stereo s16le silence per packet. */
    private static void streamAudio(OutputStream out) throws IOException, InterruptedException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(0x00726177);
        byte[] pcm = new byte[960 * 4];
        for (long pts = 0; ; pts += 20000) {
            packet(data, pts, pcm);
            Thread.sleep(20);
        }
    }

    private static void packet(DataOutputStream data, long ptsAndFlags, byte[] payload) throws IOException {
        data.writeLong(ptsAndFlags);
        data.writeInt(payload.length);
        data.write(payload);
        data.flush();
    }

    /** Each control message goes to the device log; a clipboard with a sequence is acknowledged. */
    private static void readControl(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            int type = in.read();
            if (type < 0) return;
            switch (type) {
                case 0: // inject keycode
                    log("I", "scrcpy", "key action=" + in.readUnsignedByte() + " keycode=" + in.readInt()
                            + " repeat=" + in.readInt() + " meta=" + in.readInt());
                    break;
                case 2: // inject touch event
                    int action = in.readUnsignedByte();
                    long pointer = in.readLong();
                    int x = in.readInt();
                    int y = in.readInt();
                    int w = in.readUnsignedShort();
                    int h = in.readUnsignedShort();
                    int pressure = in.readUnsignedShort();
                    in.readInt();
                    in.readInt();
                    log("I", "scrcpy", "touch action=" + action + " pointer=" + pointer + " x=" + x + " y=" + y
                            + " size=" + w + "x" + h + " pressure=" + pressure);
                    break;
                case 9: // set clipboard
                    long sequence = in.readLong();
                    boolean paste = in.readUnsignedByte() != 0;
                    byte[] text = new byte[in.readInt()];
                    in.readFully(text);
                    log("I", "scrcpy", "clipboard paste=" + paste + " text=" + new String(text, StandardCharsets.UTF_8));
                    if (sequence != 0) {
                        out.writeByte(1);
                        out.writeLong(sequence);
                        out.flush();
                    }
                    break;
                case 10: // set screen power mode
                    log("I", "scrcpy", "screen power mode=" + in.readUnsignedByte());
                    break;
                default:
                    log("W", "scrcpy", "unknown control message type " + type);
                    return;
            }
        }
    }

    private static String deviceName() {
        String model = prop("ro.product.model");
        return model.isEmpty() ? "StandIn" : model;
    }

    private static String prop(String key) {
        try {
            for (String line : Files.readAllLines(DATA.resolve("props"), StandardCharsets.UTF_8)) {
                if (line.startsWith(key + "=")) return line.substring(key.length() + 1);
            }
        } catch (IOException ignored) {
            // no props: no value
        }
        return "";
    }

    /** The display size (wm override, else physical), its larger side scaled to maxSize, both multiples of 8. */
    static int[] videoSize(int maxSize) {
        int w = 1080;
        int h = 2400;
        try {
            String size = null;
            for (String line : Files.readAllLines(DATA.resolve("wm"), StandardCharsets.UTF_8)) {
                if (line.startsWith("override_size=") || (size == null && line.startsWith("physical_size="))) {
                    size = line.substring(line.indexOf('=') + 1).trim();
                }
            }
            if (size != null && size.contains("x")) {
                w = Integer.parseInt(size.substring(0, size.indexOf('x')));
                h = Integer.parseInt(size.substring(size.indexOf('x') + 1));
            }
        } catch (IOException | NumberFormatException ignored) {
            // the default display
        }
        int max = Math.max(w, h);
        if (maxSize > 0 && maxSize < max) {
            w = w * maxSize / max;
            h = h * maxSize / max;
        }
        return new int[] {w & ~7, h & ~7};
    }

    static synchronized void log(String level, String tag, String message) {
        long pid = ProcessHandle.current().pid();
        String line = String.format("%s %5d %5d %s %s: %s%n",
                new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()), pid, pid, level, tag, message);
        try {
            Files.write(DATA.resolve("log"), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // no log to write to
        }
    }
}
