/*
 * Runs one fastboot exchange at a time over a ByteTransfer. Commands go out as raw ASCII frames,
 * and readResponse reads reply frames of up to 64 bytes until a DATA or OKAY frame ends the
 * exchange; INFO frames become progress callbacks and FAIL frames become a FastbootException.
 * download and readPartition chain four steps: a command, a DATA reply carrying a size, a bulk
 * transfer through sendData or receiveData, and a second readResponse for the final status. boot
 * adds a boot command after download. All calls share the one transport, so exchanges must run one
 * after another, or their frames would mix.
 */
package app.fastboot;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Fastboot 协议状态机。
 *
 * <p>只通过传入的 {@link ByteTransfer} 读写。
 *
 * <p>本类专注于“单条命令或单次下载应该怎么发、响应如何解析”这一件事；
 * <p>分区刷入与自动分片在 {@link FlashWriter} 里处理。
 */
public final class FastbootClient {
    /**
     * Fastboot 协议单次请求与响应的最大长度，响应长度包括最终状态帧的 4 字节头。
     * <p>命令超出该长度时直接拒绝，不做截断。
     */
    public static final int MAX_MESSAGE_LENGTH = 64;
    /**
     * Every reply frame starts with a four-character ASCII status; the bytes after it, minus
     * trailing NULs, form the message.
     */
    private static final int HEADER_LENGTH = 4;
    private static final String STATUS_OKAY = "OKAY";
    private static final String STATUS_FAIL = "FAIL";
    private static final String STATUS_INFO = "INFO";
    private static final String STATUS_DATA = "DATA";
    /**
     * Timeouts in milliseconds handed to the transport: COMMAND_TIMEOUT for writing a command,
     * READ_TIMEOUT for each reply frame, WRITE_TIMEOUT for each bulk chunk in either direction.
     */
    private static final int COMMAND_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 60000;
    private static final int WRITE_TIMEOUT = 30000;
    /**
     * 进度回调的最小节流间隔。
     */
    private static final long PROGRESS_UPDATE_INTERVAL_MS = 350L;
    /**
     * Exclusive upper bound of 4 GiB, so transfer sizes must lie in 1..4294967295.
     */
    private static final long MAX_DOWNLOAD_SIZE = 4L * 1024L * 1024L * 1024L;
    private static final int MAX_READ_CHUNK_RETRIES = 16;
    /**
     * A 40000-byte transfer moves as chunks of 16384, 16384 and 7232 bytes, or in more pieces if
     * reads come back short.
     */
    private static final int TRANSFER_BUFFER_SIZE = 16384;
    public final ByteTransfer transport;

    public FastbootClient(ByteTransfer transport) {
        this.transport = transport;
    }

    public FastbootResponse sendCommand(String command) throws FastbootException {
        // Same as the two-argument form, with a progress callback that ignores every INFO message.
        return sendCommand(command, it -> kotlin.Unit.INSTANCE);
    }

    public FastbootResponse sendCommand(String command, Function1 progress) throws FastbootException {
        try {
            // US-ASCII encoding turns each non-ASCII character into '?', so the check counts one
            // byte per character; a 64-byte command passes and a 65-byte one is rejected before
            // anything is written.
            byte[] commandBytes = command.getBytes(StandardCharsets.US_ASCII);
            if (commandBytes.length > MAX_MESSAGE_LENGTH) {
                throw new IOException("Fastboot 命令过长");
            }

            // The command goes out with no terminator; the frame length alone marks its end.
            writeBytes(commandBytes, commandBytes.length, COMMAND_TIMEOUT);
            return readResponse(progress);
        } catch (Throwable error) {
            // Checked exceptions, such as the IOException above or transport errors, leave
            // unchanged even though only FastbootException is declared.
            throw rethrowUnchecked(error);
        }
    }

    /**
     * 完整上传 fastboot 镜像，然后让设备启动它。
     * <p>{@link #download} 只负责把数据送到设备 buffer、要求设备应答 OKAY，并不会让设备真正启动镜像；
     * <p>还得紧跟一条 {@code boot} 命令，才会让设备把刚写进去的镜像拉起来。
     */
    public void boot(InputStream input, long imageSize, Function1 progress) throws FastbootException, EOFException {
        // download throws on any failure, so boot is sent only after the device has answered OKAY
        // for the whole image.
        download(input, imageSize, progress);
        progress.invoke(new FastbootProgress("正在启动已下载镜像", null, null));
        FastbootResponse response = sendCommand("boot", progress);
        // readResponse already throws on FAIL, so this branch rejects a DATA reply to boot.
        if (!STATUS_OKAY.equals(response.getStatus())) {
            throw new FastbootException("启动镜像失败：" + response.getMessage());
        }
    }

    /**
     * 读取设备分区内容。
     * <p>设备返回 {@code DATA <size>} 后，主机按 size 采满数据，再去读最后的 OKAY/FAIL 帧。
     */
    public long readPartition(String partition, OutputStream output, Function1 progress) throws IOException {
        // A null from the parser means the name was rejected; the returned name, not the raw
        // argument, goes into the fetch command.
        String partitionName = FastbootCommandParser.INSTANCE.validatePartitionName(partition);
        if (partitionName == null) {
            throw new IOException("读取分区名称不正确");
        }

        progress.invoke(new FastbootProgress("准备从 " + partitionName + " 分区读取数据", null, null));
        FastbootResponse response = sendCommand("fetch:" + partitionName, progress);
        if (!STATUS_DATA.equals(response.getStatus())) {
            throw new FastbootException("设备未进入回传状态：" + response.getMessage());
        }

        Long returnedSize = FastbootCommandParser.INSTANCE.parseHex(response.getMessage());
        // A missing size, 0, or anything of 4 GiB or more is refused before any data is read, so
        // receiveData is entered only with a size in 1..4294967295.
        Long fileSize = returnedSize == null || returnedSize < 1L || returnedSize >= MAX_DOWNLOAD_SIZE
                ? null
                : returnedSize;
        if (fileSize == null) {
            throw new FastbootException("设备返回的回传大小无效");
        }

        // Exactly fileSize bytes must be consumed first; the status frame follows the data on the
        // same endpoint, so reading it early would treat data bytes as a reply.
        receiveData(output, fileSize, progress);
        FastbootResponse finalResponse = readResponse(progress);
        if (!STATUS_OKAY.equals(finalResponse.getStatus())) {
            throw new FastbootException("分区回传失败：" + finalResponse.getMessage());
        }

        progress.invoke(new FastbootProgress("分区读取完成", fileSize, fileSize));
        return fileSize;
    }

    /**
     * 把 {@code size} 字节从 {@code input} 上传到设备 fastboot 缓冲区，并等待设备应答。
     * <p>整个协议帧：{@code download:<hex>} 命令 → {@code DATA<hex>} 应答 → 原始字节流 →
     * <p>{@code OKAY / FAIL} 终态。任意一步失败都会抛出异常。
     */
    public void download(InputStream input, long size, Function1 progress) throws FastbootException, EOFException {
        // An out-of-range size throws here, before the download command is sent.
        validateSize(size);
        progress.invoke(new FastbootProgress("准备下载文件到 Fastboot 设备", null, null));
        FastbootResponse response = sendCommand(FastbootCommandParser.INSTANCE.downloadCommand(size), progress);
        if (!STATUS_DATA.equals(response.getStatus())) {
            throw new FastbootException("设备未进入下载状态：" + response.getMessage());
        }

        Long acceptedSize = FastbootCommandParser.INSTANCE.parseHex(response.getMessage());
        if (acceptedSize == null) {
            throw new FastbootException("设备返回的下载大小无效");
        }
        // Both sides are compared as long values; if the device accepts 4096 bytes for an
        // 8192-byte image, this throws before any image byte is sent.
        if (acceptedSize != size) {
            throw new FastbootException("设备接受的文件大小不一致");
        }

        sendData(input, size, progress);
        FastbootResponse finalResponse = readResponse(progress);
        if (!STATUS_OKAY.equals(finalResponse.getStatus())) {
            throw new FastbootException("文件发送失败：" + finalResponse.getMessage());
        }
    }

    /**
     * 从 USB 端点读取最长 64 字节的响应帧，按 4 字节帧头路由到 {@code INFO} 进度、{@code DATA} 状态、
     * {@code OKAY} 终态或 {@code FAIL} 错误。
     */
    public FastbootResponse readResponse(Function1 progress) throws FastbootException {
        try {
            String status;
            String message;
            while (true) {
                // Each frame is read in a single call of at most 64 bytes, and the count returned
                // is taken as the frame length.
                byte[] responseBytes = new byte[MAX_MESSAGE_LENGTH];
                int length = transport.readChunk(responseBytes, 0, responseBytes.length, READ_TIMEOUT);
                // A negative count is treated as a timeout; fewer than 4 bytes cannot hold a
                // status.
                if (length < 0) {
                    throw new IOException("读取 Fastboot 响应超时");
                }
                if (length < HEADER_LENGTH) {
                    throw new IOException("Fastboot 响应长度异常");
                }

                status = new String(responseBytes, 0, HEADER_LENGTH, StandardCharsets.US_ASCII);
                // NUL padding is stripped, so a frame of "OKAY" followed by zero bytes yields an
                // empty message.
                message = StringsKt.trimEnd(new String(
                        responseBytes,
                        HEADER_LENGTH,
                        length - HEADER_LENGTH,
                        StandardCharsets.US_ASCII
                ), '\0');

                switch (status) {
                    // INFO never ends the exchange: the loop reads the next frame, each with its
                    // own READ_TIMEOUT, so a device may send any number of them; blank ones are
                    // dropped.
                    case STATUS_INFO:
                        if (!StringsKt.isBlank(message)) {
                            progress.invoke(new FastbootProgress(message, null, null));
                        }
                        break;
                    case STATUS_FAIL:
                        // FAIL 帧载荷为空时改用通用的失败提示。
                        String fallback = StringsKt.isBlank(message) ? "设备返回 Fastboot 失败状态" : message;
                        throw new FastbootException(fallback);
                    case STATUS_DATA:
                    case STATUS_OKAY:
                        // These are the only two statuses returned, so callers only need to tell
                        // DATA from OKAY.
                        return new FastbootResponse(status, message);
                    default:
                        // Matching is case-sensitive, so any other status, for example a lowercase
                        // okay, is a protocol error.
                        throw new IOException("未知 Fastboot 响应：" + status + " " + message);
                }
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Accepts 1..4294967295; both 0 and 4294967296 throw an undeclared IOException.
     */
    public void validateSize(long size) {
        try {
            if (size < 1L || size >= MAX_DOWNLOAD_SIZE) {
                throw new IOException("文件大小超出 Fastboot 支持范围");
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Writes buffer[0..length), looping because the transport may take fewer bytes per call. A
     * return of 0 or less aborts instead of retrying, so a stalled endpoint cannot spin forever.
     */
    public void writeBytes(byte[] buffer, int length, int timeoutMillis) {
        try {
            int offset = 0;
            while (offset < length) {
                int written = transport.writeChunk(buffer, offset, length - offset, timeoutMillis);
                if (written <= 0) {
                    throw new IOException("写入 Fastboot USB 失败");
                }
                offset += written;
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    public void sendData(InputStream input, long size, Function1 progress) throws EOFException {
        byte[] buffer = new byte[TRANSFER_BUFFER_SIZE];
        long totalRead = 0L;
        // Holds the time of the last report; starting at 0 makes the first chunk always report.
        long nextProgressTime = 0L;
        while (totalRead < size) {
            int chunkSize = (int) Math.min(size - totalRead, TRANSFER_BUFFER_SIZE);
            // readChunk may return fewer bytes than chunkSize; only the bytes it returned are
            // written and counted.
            int count = readChunk(input, buffer, chunkSize);
            if (count < 0) {
                throw new EOFException("文件读取提前结束");
            }

            writeBytes(buffer, count, WRITE_TIMEOUT);
            totalRead += count;
            long now = System.currentTimeMillis();
            // Reports at most about once per 350 ms, and always after the final chunk, so the
            // caller sees the full total even when the previous report was recent.
            if (now - nextProgressTime > PROGRESS_UPDATE_INTERVAL_MS || totalRead == size) {
                progress.invoke(new FastbootProgress("正在发送文件", totalRead, size));
                nextProgressTime = now;
            }
        }
    }

    /**
     * 从 USB 端点按 {@code size} 接收回传数据并写入 {@code output}：
     * <p>主机按 size 累计收字节、节流推进度回调即可，
     * <p>循环的停止条件和 {@link #sendData} 镜像，只是来源换成 USB 端点。
     */
    public void receiveData(OutputStream output, long size, Function1 progress) throws IOException {
        byte[] buffer = new byte[TRANSFER_BUFFER_SIZE];
        long totalWritten = 0L;
        long nextProgressTime = 0L;
        while (totalWritten < size) {
            int chunkSize = (int) Math.min(size - totalWritten, TRANSFER_BUFFER_SIZE);
            // Any count of 0 or less ends the transfer as a premature end of the returned data.
            int count = transport.readChunk(buffer, 0, chunkSize, WRITE_TIMEOUT);
            if (count <= 0) {
                throw new EOFException("设备回传数据提前结束");
            }
            // Only the bytes actually received are passed on, so a short read never pads the
            // output.
            output.write(buffer, 0, count);
            totalWritten += count;
            long now = System.currentTimeMillis();
            if (now - nextProgressTime > PROGRESS_UPDATE_INTERVAL_MS || totalWritten == size) {
                progress.invoke(new FastbootProgress("正在接收文件", totalWritten, size));
                nextProgressTime = now;
            }
        }
        // flush runs only after all size bytes have arrived; on failure the output keeps what was
        // written so far and is not closed here.
        output.flush();
    }

    /**
     * Reads up to length bytes into the start of buffer. A -1 goes back to the caller as end of
     * input; only zero-byte reads are retried, up to 16 attempts in all.
     */
    public int readChunk(InputStream input, byte[] buffer, int length) {
        try {
            // 连续多次读到 0 字节时判定为读取异常。
            for (int i = 0; i < MAX_READ_CHUNK_RETRIES; i++) {
                int count = input.read(buffer, 0, length);
                if (count != 0) {
                    return count;
                }
            }

            throw new IOException("文件读取连续返回空数据");
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * 不经声明地把受检异常原样抛出。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
        // The cast to T is not checked at run time, so the same exception object is thrown; the
        // RuntimeException return type only lets callers write throw before the call so their code
        // paths end there.
        throw (T) error;
    }
}
