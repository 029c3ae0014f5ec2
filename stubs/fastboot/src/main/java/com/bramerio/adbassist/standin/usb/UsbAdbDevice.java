package com.bramerio.adbassist.standin.usb;

import com.bramerio.adbassist.standin.fastboot.StandInUsb;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the ADB side of an Android device on USB (its ff/42/01 interface), not a real
 * device: the two bulk endpoints carry the same ADB byte stream as adbd's TCP port, so each OUT
 * transfer is written to a TCP connection to the device stand-in and each IN transfer reads from
 * it. Plug it in with {@link StandInUsb#attach}. As adbd does on USB, a CNXN from the host starts
 * a new session: the connection to the device stand-in is opened afresh.
 */
public final class UsbAdbDevice implements StandInUsb.Endpoints, Closeable {
    private static final int A_CNXN = 0x4e584e43;

    private final String host;
    private final int port;
    private Socket socket;

    /** A device whose adbd is the device stand-in listening on {@code host:port}. */
    public UsbAdbDevice(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public int out(byte[] buffer, int offset, int length, int timeoutMillis) {
        try {
            Socket current;
            synchronized (this) {
                if (socket == null || (length == 24 && isCnxnHeader(buffer, offset))) {
                    close();
                    socket = new Socket(host, port);
                    socket.setTcpNoDelay(true);
                    notifyAll();
                }
                current = socket;
            }
            current.getOutputStream().write(buffer, offset, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int in(byte[] buffer, int offset, int length, int timeoutMillis) {
        Socket current;
        synchronized (this) {
            if (socket == null) {
                try {
                    wait(timeoutMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            current = socket;
        }
        if (current == null) {
            return -1;
        }
        try {
            current.setSoTimeout(timeoutMillis);
            int read = current.getInputStream().read(buffer, offset, length);
            if (read < 0) {
                // The device stand-in ended the session, as adbd going offline does.
                synchronized (this) {
                    if (socket == current) {
                        close();
                    }
                }
            }
            return read;
        } catch (SocketTimeoutException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Ends the session with the device stand-in (the cable is pulled). */
    @Override
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private static boolean isCnxnHeader(byte[] data, int offset) {
        int command = littleEndian(data, offset);
        return command == A_CNXN && littleEndian(data, offset + 20) == ~command;
    }

    private static int littleEndian(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }
}
