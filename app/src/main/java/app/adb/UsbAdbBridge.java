/*
 * Exposes a USB-attached ADB device as a one-client TCP port on 127.0.0.1. start claims the
 * device's bulk interface and binds the port, and an accept thread then starts two pumps, socket
 * to USB and USB to socket. The socket-to-USB pump parses 24-byte ADB headers to forward each
 * payload exactly, then passes raw bytes after STLS. Any error or end of stream in either pump
 * calls shutdown, which the running flag limits to one run that closes both sockets and releases
 * the interface.
 */
package app.adb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UsbAdbBridge implements Closeable {
    private static final int CHUNK_SIZE = 16 * 1024;
    private static final int BUFFER_SIZE = 1024 * 1024;
    // ADB "STLS" command id, read as a little-endian int
    private static final int A_STLS = 0x534c5453;
    /**
     * Largest payload length a header may declare; anything above it, or negative, aborts the
     * bridge.
     */
    private static final int MAX_PAYLOAD_SIZE = 1024 * 1024;
    public ServerSocket serverSocket;
    public Socket socket;
    public Thread acceptThread;
    public Thread outThread;
    public Thread inThread;
    public final Context context;
    public final String deviceName;
    public UsbDevice usbDevice;
    public UsbDeviceConnection usbConnection;
    public UsbInterface usbInterface;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    /**
     * Set in start and cleared only by the first shutdown call; every pump and copy loop stops
     * once it is false.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    public UsbAdbBridge(Context context, String deviceName) {
        this.context = context.getApplicationContext();
        this.deviceName = deviceName;
    }

    /**
     * The device is opened and claimed before binding, so a missing or unauthorized device throws
     * before any socket exists. The port is ephemeral and the backlog is 1, and the caller learns
     * the port only from the return value.
     */
    public int start() throws IOException {
        openDevice();
        serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        running.set(true);
        acceptThread = new Thread(this::acceptConnection, "adb-usb-bridge-accept");
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() {
        shutdown();
    }

    public final void acceptConnection() {
        try {
            // accept runs once, so only one client is ever served, and current pins that socket
            // for both pump threads.
            socket = serverSocket.accept();
            socket.setTcpNoDelay(true);
            socket.setReceiveBufferSize(BUFFER_SIZE);
            socket.setSendBufferSize(BUFFER_SIZE);
            Socket current = socket;
            outThread = new Thread(
                    () -> socketToUsbLoop(current),
                    "adb-usb-bridge-out"
            );
            inThread = new Thread(
                    () -> usbToSocketLoop(current),
                    "adb-usb-bridge-in"
            );
            outThread.start();
            inThread.start();
        } catch (Throwable ignored) {
            shutdown();
        }
    }

    public final void openDevice() throws IOException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // deviceName must be a key of UsbManager's device list; an absent entry or a device
        // without granted permission fails with IOException.
        usbDevice = usbManager.getDeviceList().get(deviceName);
        if (usbDevice == null) {
            throw new IOException("USB ADB设备不存在或已断开");
        }
        if (!usbManager.hasPermission(usbDevice)) {
            throw new IOException("USB ADB未授权");
        }
        findAdbInterface(usbDevice);
        usbConnection = usbManager.openDevice(usbDevice);
        if (usbConnection == null) {
            throw new IOException("无法打开USB设备");
        }
        // A non-forced claim is tried first and the forced one only if it fails; if both fail, the
        // opened connection is closed before throwing.
        if (!usbConnection.claimInterface(usbInterface, false)
                && !usbConnection.claimInterface(usbInterface, true)) {
            releaseUsb();
            throw new IOException("无法占用USB ADB接口");
        }
    }

    /**
     * Takes the first vendor-specific ADB interface that has both a bulk IN and a bulk OUT
     * endpoint, the last one winning per direction; the fields are set only on success.
     */
    public final void findAdbInterface(UsbDevice device) throws IOException {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // ADB interface: vendor-specific class, subclass 66, protocol 1
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_VENDOR_SPEC
                    || usbInterface.getInterfaceSubclass() != 66
                    || usbInterface.getInterfaceProtocol() != 1) {
                continue;
            }
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = endpoint;
                }
            }
            if (in != null && out != null) {
                this.usbInterface = usbInterface;
                inEndpoint = in;
                outEndpoint = out;
                return;
            }
        }
        throw new IOException("未发现USB ADB bulk端点");
    }

    public final void socketToUsbLoop(Socket current) {
        try {
            InputStream inputStream = current.getInputStream();
            while (running.get()) {
                // The 24-byte header is sent to USB before its payload length is checked.
                byte[] header = readFully(inputStream, 24);
                writeUsb(header, header.length);
                // Payload length is the little-endian int at offset 12; a value of 4096 makes
                // exactly 4096 bytes follow, keeping the next header read aligned.
                int payloadLength = readLittleEndianInt(header, 12);
                if (payloadLength < 0 || payloadLength > MAX_PAYLOAD_SIZE) {
                    throw new IOException("USB ADB数据包长度异常");
                }
                if (payloadLength > 0) forwardToUsb(inputStream, payloadLength);
                int command = readLittleEndianInt(header, 0);
                if (command == A_STLS) {
                    // after STLS the rest of the stream is passed through unparsed
                    forwardStreamToUsb(inputStream);
                    break;
                }
            }
        } catch (Throwable ignored) {
        } finally {
            shutdown();
        }
    }

    public final void usbToSocketLoop(Socket current) {
        byte[] buffer = new byte[CHUNK_SIZE];
        try {
            OutputStream outputStream = current.getOutputStream();
            while (running.get()) {
                // The 1000 ms timeout lets the loop recheck running. A timeout or error returns
                // len <= 0 and loops again, unless the device is no longer attached.
                int len = usbConnection.bulkTransfer(inEndpoint, buffer, CHUNK_SIZE, 1000);
                // Each chunk is flushed at once so the client gets device replies without waiting
                // for more data.
                if (len > 0) {
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();
                } else if (len < 0 && !((UsbManager) context.getSystemService(Context.USB_SERVICE))
                        .getDeviceList().containsKey(deviceName)) {
                    break;
                }
            }
        } catch (Throwable ignored) {
        } finally {
            shutdown();
        }
    }

    public final void forwardToUsb(InputStream inputStream, int length) throws IOException {
        // The buffer never exceeds the payload: 100 bytes allocate 100, while 40000 bytes are read
        // in pieces of at most 16384, each written to USB before the next read.
        byte[] buffer = new byte[Math.min(CHUNK_SIZE, length)];
        int remaining = length;
        while (running.get() && remaining > 0) {
            int len = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (len < 0) throw new IOException("USB ADB连接已关闭");
            writeUsb(buffer, len);
            remaining -= len;
        }
    }

    public final void forwardStreamToUsb(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[CHUNK_SIZE];
        while (running.get()) {
            int len = inputStream.read(buffer);
            if (len < 0) return;
            writeUsb(buffer, len);
        }
    }

    public final void writeUsb(byte[] data, int length) throws IOException {
        int written = 0;
        // Sends from offset written in slices of at most CHUNK_SIZE: 40000 bytes go out as 16384,
        // 16384 and 7232 when each transfer sends its full slice. A zero or negative result,
        // including a one-second timeout, throws.
        while (running.get() && written < length) {
            int size = Math.min(length - written, CHUNK_SIZE);
            int len = usbConnection.bulkTransfer(outEndpoint, data, written, size, 1000);
            if (len <= 0) {
                throw new IOException("USB ADB写入失败");
            }
            written += len;
        }
    }

    public final byte[] readFully(InputStream inputStream, int length) throws IOException {
        byte[] data = new byte[length];
        int offset = 0;
        // read may return fewer bytes than asked, hence the loop; a negative count means the
        // client closed its socket.
        while (running.get() && offset < length) {
            int read = inputStream.read(data, offset, length - offset);
            if (read < 0) throw new IOException("USB ADB连接已关闭");
            offset += read;
        }
        return data;
    }

    public final int readLittleEndianInt(byte[] data, int offset) {
        // Reads four bytes at offset in little-endian order, so bytes 00 10 00 00 give 4096.
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public final void shutdown() {
        // getAndSet lets only the first caller among the pumps, accept failure and close do the
        // cleanup.
        if (!running.getAndSet(false)) return;
        try {
            // Closing the client socket unblocks the other pump's pending read or write so both
            // threads end.
            Socket current = socket;
            if (current != null) current.close();
        } catch (IOException ignored) {
        }
        try {
            ServerSocket server = serverSocket;
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        releaseUsb();
    }

    public final void releaseUsb() {
        // Release errors are ignored so the connection still closes; nulling the field makes a
        // second call do nothing.
        if (usbConnection != null) {
            try {
                if (usbInterface != null) usbConnection.releaseInterface(usbInterface);
            } catch (Throwable ignored) {
            }
            usbConnection.close();
            usbConnection = null;
        }
    }
}
