/*
 * Immutable request that binds a partition to the StreamEntry supplying its image, plus the two
 * verification flags and a display text. copy takes every field explicitly, so a changed request
 * is built by passing the unchanged fields back in. equals and hashCode both cover all five
 * fields.
 */
package app.fastboot;

import java.util.Objects;

/**
 * 一条 flash 请求：目标分区、镜像来源 {@link StreamEntry} 以及 vbmeta 相关标志位。
 */
public final class FastbootFlashRequest {
    public final String partition;
    public final StreamEntry imageSource;
    public final boolean disableVerity;
    public final boolean disableVerification;
    public final String displayCommand;

    public FastbootFlashRequest(
            String partition,
            StreamEntry imageSource,
            boolean disableVerity,
            boolean disableVerification,
            String displayCommand
    ) {
        this.partition = partition;
        this.imageSource = imageSource;
        this.disableVerity = disableVerity;
        this.disableVerification = disableVerification;
        this.displayCommand = displayCommand;
    }

    /**
     * No argument falls back to this instance's values; the result depends only on the arguments.
     */
    public FastbootFlashRequest copy(
            String partition,
            StreamEntry imageSource,
            boolean disableVerity,
            boolean disableVerification,
            String displayCommand
    ) {
        return new FastbootFlashRequest(partition, imageSource, disableVerity, disableVerification, displayCommand);
    }

    public boolean getDisableVerification() {
        return disableVerification;
    }

    public boolean getDisableVerity() {
        return disableVerity;
    }

    public String getDisplayCommand() {
        return displayCommand;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FastbootFlashRequest)) {
            return false;
        }
        FastbootFlashRequest request = (FastbootFlashRequest) other;
        if (!Objects.equals(partition, request.partition)) {
            return false;
        }
        // Whether two sources match is left to StreamEntry's own equals.
        if (!Objects.equals(imageSource, request.imageSource)) {
            return false;
        }
        if (disableVerity != request.disableVerity) {
            return false;
        }
        if (disableVerification != request.disableVerification) {
            return false;
        }
        if (!Objects.equals(displayCommand, request.displayCommand)) {
            return false;
        }
        return true;
    }

    public StreamEntry getImageSource() {
        return imageSource;
    }

    public String getPartition() {
        return partition;
    }

    @Override
    public int hashCode() {
        // partition and imageSource must be non-null here; only displayCommand may be null, and
        // then it adds 0.
        int result = (((partition.hashCode() * 31 + imageSource.hashCode()) * 31 + Boolean.hashCode(disableVerity)) * 31
                + Boolean.hashCode(disableVerification)) * 31;
        return result + (displayCommand == null ? 0 : displayCommand.hashCode());
    }

    @Override
    public String toString() {
        return "FastbootFlashRequest(partition=" + partition + ", imageSource=" + imageSource + ", disableVerity="
                + disableVerity + ", disableVerification=" + disableVerification + ", displayCommand="
                + displayCommand + ")";
    }
}
