/*
 * Stand-in for android.graphics.Bitmap on the device stand-in's app_process: ARGB pixels in memory,
 * compressed to PNG (8-bit RGBA, unfiltered rows, zlib from java.util.zip).
 */
package android.graphics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Pixels are held as packed ARGB ints, row after row, and compress writes them into a PNG with a
 * single IDAT chunk.
 */
public final class Bitmap {
    public enum Config { ARGB_8888 }

    public enum CompressFormat { PNG }

    private final int width;
    private final int height;
    int[] pixels;

    private Bitmap(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public static Bitmap createBitmap(int width, int height, Config config) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width and height must be > 0");
        }
        return new Bitmap(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** PNG ignores quality; false once recycled or when the stream fails. */
    public boolean compress(CompressFormat format, int quality, OutputStream stream) {
        // A recycled bitmap gives false here, unlike Android, which throws IllegalStateException.
        if (pixels == null) {
            return false;
        }
        try {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 6, 0, 0, 0});
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(image)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        int p = pixels[y * width + x];
                        z.write(new byte[] {(byte) (p >> 16), (byte) (p >> 8), (byte) p, (byte) (p >>> 24)});
                    }
                }
            }
            DataOutputStream out = new DataOutputStream(stream);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", image.toByteArray());
            chunk(out, "IEND", new byte[0]);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    public void recycle() {
        pixels = null;
    }
}
