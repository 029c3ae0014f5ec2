package app.fastboot;

import java.io.IOException;

/**
 * fastboot 协议使用的字节传输通道。
 */
public interface ByteTransfer {

    /** 读取一块数据到 `buffer[offset..offset+length)`，返回读取结果。 */
    int readChunk(byte[] buffer, int offset, int length, int timeout) throws IOException;

    /** 发送 `buffer[offset..offset+length)`，返回发送结果。 */
    int writeChunk(byte[] buffer, int offset, int length, int timeout) throws IOException;
}
