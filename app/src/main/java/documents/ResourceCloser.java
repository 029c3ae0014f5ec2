/*
 * Dispatches cleanup of an untyped object by its runtime type. It covers AutoCloseable, executors,
 * and several Android media, DRM and provider clients; any other object is passed to
 * MemorySnapshot.release.
 */
package documents;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

public abstract class ResourceCloser {
    // Releases the resource with the method its type provides.
    public static void closeResource(Object resource) {
        try {
            // AutoCloseable is tested first, so any object that also matches a later type is
            // closed through close().
            if (resource instanceof AutoCloseable) {
                ((AutoCloseable) resource).close();
                return;
            }
            if (resource instanceof ExecutorService) {
                // Executors are shut down and awaited, so this call blocks until they terminate.
                ExecutorShutdown.shutdownAndAwait((ExecutorService) resource);
                return;
            }
            if (resource instanceof TypedArray) {
                ((TypedArray) resource).recycle();
                return;
            }
            if (resource instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) resource).release();
                return;
            }
            if (resource instanceof MediaDrm) {
                ((MediaDrm) resource).release();
            } else if (resource instanceof DrmManagerClient) {
                ((DrmManagerClient) resource).release();
            } else if (resource instanceof ContentProviderClient) {
                ((ContentProviderClient) resource).release();
            } else {
                MemorySnapshot.release(resource);
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unchanged to the caller without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
