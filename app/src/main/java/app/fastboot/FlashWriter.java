/*
 * Flashes one image through a FastbootClient. An image that fits the device's per-download limit
 * goes as one download plus a flash command. A larger one is cut by SparseImage.streamImage into
 * fragments, and flashPartition downloads and flashes each in turn, numbering them from 1 in the
 * order the stream yields them.
 */
package app.fastboot;

import java.io.IOException;
import java.io.InputStream;
import kotlin.jvm.functions.Function1;

/**
 * 把单个镜像刷入设备分区；镜像超过设备单次下载上限时，自动分片后逐片 download + flash。
 */
public final class FlashWriter {
    public final FastbootClient session;

    public FlashWriter(FastbootClient session) {
        this.session = session;
    }

    public void flashImage(
            String partition,
            InputStream input,
            long byteSize,
            long maxDownloadSize,
            Function1 progress
    ) throws IOException {
        // The limit must lie in 1..4294967295; 0 or 4294967296 throws before anything is sent.
        if (maxDownloadSize < 1L || maxDownloadSize >= 4294967296L) {
            throw new IllegalArgumentException("设备 Fastboot 下载上限无效");
        }

        // A size equal to the limit takes the single path: with a limit of 1000, a 1000-byte image
        // is flashed whole and a 1001-byte image is split.
        if (byteSize <= maxDownloadSize) {
            flashPartition(partition, input, byteSize, null, progress);
            return;
        }

        progress.invoke(new FastbootProgress("镜像超过设备单次下载上限，正在自动分片", null, null));
        // A one-element array lets the lambda update the count, since captured locals must be
        // effectively final.
        int[] flashedFragments = {0};
        SparseImage.INSTANCE.streamImage(input, byteSize, maxDownloadSize, fragment -> {
            SparseFragment sparseFragment = (SparseFragment) fragment;
            flashedFragments[0]++;
            flashPartition(partition, sparseFragment.getInput(), sparseFragment.getSize(), flashedFragments[0], progress);
            return kotlin.Unit.INSTANCE;
        });
        // If streamImage returns without calling the callback, the count stays 0 and the image is
        // reported as having nothing to flash.
        if (flashedFragments[0] == 0) {
            throw new FastbootException("镜像中没有可刷入的数据块");
        }
    }

    public void flashPartition(
            String partition,
            InputStream input,
            long byteSize,
            Integer fragmentIndex,
            Function1 progress
    ) {
        try {
            if (fragmentIndex != null) {
                progress.invoke(new FastbootProgress("正在发送镜像分片 " + fragmentIndex, null, null));
            }
            // download must finish with OKAY before flash is sent; any failure stops the sequence
            // before the flash command.
            session.download(input, byteSize, progress);
            String target = fragmentIndex == null
                    ? partition + " 分区"
                    : partition + " 分区（分片 " + fragmentIndex + "）";
            progress.invoke(new FastbootProgress("正在刷入 " + target, null, null));
            FastbootResponse response = session.sendCommand("flash:" + partition, progress);
            // readResponse already throws on FAIL, so this rejects a DATA reply.
            if (!"OKAY".equals(response.getStatus())) {
                throw new FastbootException("刷入失败：" + response.getMessage());
            }
        } catch (Throwable error) {
            // Checked exceptions from download leave unchanged even though this method declares
            // none; flashImage's throws IOException lets its callers catch them.
            throw rethrowUnchecked(error);
        }
    }

    /**
     * 不经声明地把受检异常原样抛出。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
        throw (T) error;
    }
}
