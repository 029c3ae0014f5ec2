/*
 * Device stand-in: adbd's sync: service (v1 STAT, LIST, RECV, SEND, QUIT) over the device paths
 * of DeviceStandIn.devicePath, so sync sees the same files as the device's shells.
 */
package com.bramerio.adbassist.standin;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

final class Sync {

    private static final int MAX_CHUNK = 64 * 1024;

    private Sync() {
    }

    static void serve(DeviceStandIn device, InputStream rawIn, OutputStream rawOut) throws IOException {
        DataInputStream in = new DataInputStream(rawIn);
        OutputStream out = new BufferedOutputStream(rawOut, MAX_CHUNK + 8);
        byte[] h = new byte[8];
        while (true) {
            try {
                in.readFully(h);
            } catch (EOFException e) {
                return;
            }
            String id = new String(h, 0, 4, StandardCharsets.US_ASCII);
            int len = le(h, 4);
            if (id.equals("QUIT") || len < 0 || len > 4096) {
                return;
            }
            byte[] p = new byte[len];
            in.readFully(p);
            String arg = new String(p, StandardCharsets.UTF_8);
            switch (id) {
                case "STAT": stat(device.devicePath(arg), out); break;
                case "LIST": list(device.devicePath(arg), out); break;
                case "RECV": recv(device.devicePath(arg), out); break;
                case "SEND": send(device, arg, in, out); break;
                default: fail(out, "unknown sync request " + id); out.flush(); return;
            }
            out.flush();
        }
    }

    private static void stat(Path path, OutputStream out) throws IOException {
        int[] a = attrs(path);
        head(out, "STAT", a == null ? 0 : a[0]);
        out.write(le(a == null ? 0 : a[1]));
        out.write(le(a == null ? 0 : a[2]));
    }

    private static void list(Path dir, OutputStream out) throws IOException {
        if (!Files.isDirectory(dir)) {
            fail(out, Files.exists(dir) ? "Not a directory" : "No such file or directory");
            return;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            for (Path e : entries) {
                int[] a = attrs(e);
                if (a == null) {
                    continue; // gone meanwhile (e.g. a process in /proc)
                }
                byte[] name = e.getFileName().toString().getBytes(StandardCharsets.UTF_8);
                head(out, "DENT", a[0]);
                out.write(le(a[1]));
                out.write(le(a[2]));
                out.write(le(name.length));
                out.write(name);
            }
        } catch (IOException e) {
            // what was listed stands
        }
        head(out, "DONE", 0);
        out.write(new byte[12]);
    }

    private static void recv(Path file, OutputStream out) throws IOException {
        if (Files.isDirectory(file)) {
            fail(out, "Is a directory");
            return;
        }
        InputStream in;
        try {
            in = Files.newInputStream(file);
        } catch (IOException e) {
            fail(out, Files.exists(file) ? "Permission denied" : "No such file or directory");
            return;
        }
        try (in) {
            byte[] buf = new byte[MAX_CHUNK];
            for (int n; (n = in.readNBytes(buf, 0, buf.length)) > 0; ) {
                head(out, "DATA", n);
                out.write(buf, 0, n);
            }
        }
        head(out, "DONE", 0);
    }

    /** SEND "path,mode", then DATA chunks and DONE+mtime; OKAY or FAIL only after DONE. */
    private static void send(DeviceStandIn device, String spec, DataInputStream in, OutputStream out)
            throws IOException {
        int comma = spec.lastIndexOf(',');
        int mode = 0644;
        String path = spec;
        if (comma > 0) {
            path = spec.substring(0, comma);
            try {
                mode = Integer.parseInt(spec.substring(comma + 1));
            } catch (NumberFormatException ignored) {
                // keep 0644
            }
        }
        Path file = device.devicePath(path);
        Path tmp = file.resolveSibling("." + file.getFileName() + ".sync");
        String error = null;
        OutputStream fileOut = null;
        try {
            if (Files.isDirectory(file)) {
                throw new IOException("Is a directory");
            }
            Files.createDirectories(file.getParent());
            fileOut = Files.newOutputStream(tmp);
        } catch (IOException e) {
            error = "cannot write " + path + ": " + e.getMessage();
        }
        byte[] h = new byte[8];
        byte[] buf = new byte[MAX_CHUNK];
        while (true) {
            in.readFully(h);
            String id = new String(h, 0, 4, StandardCharsets.US_ASCII);
            int len = le(h, 4);
            if (id.equals("DONE")) {
                break;
            }
            if (!id.equals("DATA") || len < 0 || len > MAX_CHUNK) {
                if (fileOut != null) {
                    fileOut.close();
                    Files.deleteIfExists(tmp);
                }
                fail(out, "bad sync data " + id);
                throw new IOException("bad sync data");
            }
            in.readFully(buf, 0, len);
            if (fileOut != null && error == null) {
                try {
                    fileOut.write(buf, 0, len);
                } catch (IOException e) {
                    error = "cannot write " + path + ": " + e.getMessage();
                }
            }
        }
        if (fileOut != null) {
            try {
                fileOut.close();
                if (error == null) {
                    Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    Files.setPosixFilePermissions(file, permissions(mode));
                    Files.setLastModifiedTime(file, FileTime.fromMillis((le(h, 4) & 0xffffffffL) * 1000));
                }
            } catch (IOException e) {
                error = "cannot write " + path + ": " + e.getMessage();
            }
            Files.deleteIfExists(tmp);
        }
        if (error != null) {
            fail(out, error);
        } else {
            head(out, "OKAY", 0);
        }
    }

    /** {st_mode, size, mtime} without following a link, or null if it is not there. */
    private static int[] attrs(Path p) {
        try {
            Map<String, Object> a = Files.readAttributes(p, "unix:mode,size,lastModifiedTime",
                    LinkOption.NOFOLLOW_LINKS);
            return new int[] {(Integer) a.get("mode"), (int) (long) (Long) a.get("size"),
                    (int) (((FileTime) a.get("lastModifiedTime")).toMillis() / 1000)};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Set<PosixFilePermission> permissions(int mode) {
        Set<PosixFilePermission> set = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] all = PosixFilePermission.values(); // OWNER_READ ... OTHERS_EXECUTE
        for (int i = 0; i < 9; i++) {
            if ((mode & (0400 >> i)) != 0) {
                set.add(all[i]);
            }
        }
        return set;
    }

    private static void fail(OutputStream out, String message) throws IOException {
        byte[] m = message.getBytes(StandardCharsets.UTF_8);
        head(out, "FAIL", m.length);
        out.write(m);
    }

    private static void head(OutputStream out, String id, int value) throws IOException {
        out.write(id.getBytes(StandardCharsets.US_ASCII));
        out.write(le(value));
    }

    private static byte[] le(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    private static int le(byte[] b, int off) {
        return ByteBuffer.wrap(b, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
