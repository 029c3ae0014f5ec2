/*
 * Immutable value holding a flash command's target partition, image token, the two
 * verification-disabling flags and its display text. Beyond field access it offers only value
 * equality, a matching hash and a readable toString.
 */
package app.fastboot;

import java.util.Objects;

/**
 * 表示属于 flash 语义的 fastboot 命令。
 * <p>保留 disableVerity / disableVerification / imageToken 等原始参数。
 */
public final class FastbootFlashCommand {
    public final String partition;
    public final String imageToken;
    /**
     * The two flags are independent and kept as given, so a command may set either, both or
     * neither.
     */
    public final boolean disableVerity;
    public final boolean disableVerification;
    public final String displayCommand;

    public FastbootFlashCommand(
            String partition,
            String imageToken,
            boolean disableVerity,
            boolean disableVerification,
            String displayCommand
    ) {
        this.partition = partition;
        this.imageToken = imageToken;
        this.disableVerity = disableVerity;
        this.disableVerification = disableVerification;
        this.displayCommand = displayCommand;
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

    public String getImageToken() {
        return imageToken;
    }

    public String getPartition() {
        return partition;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FastbootFlashCommand)) {
            return false;
        }
        FastbootFlashCommand command = (FastbootFlashCommand) other;
        // All five fields must match: booleans by value, strings through Objects.equals, which
        // treats two nulls as equal.
        if (!Objects.equals(partition, command.partition)) {
            return false;
        }
        if (!Objects.equals(imageToken, command.imageToken)) {
            return false;
        }
        if (disableVerity != command.disableVerity) {
            return false;
        }
        if (disableVerification != command.disableVerification) {
            return false;
        }
        if (!Objects.equals(displayCommand, command.displayCommand)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Chains the five fields in declaration order with multiplier 31; it dereferences the
        // three strings, so they must be non-null here even though equals accepts nulls.
        return (((partition.hashCode() * 31 + imageToken.hashCode()) * 31 + Boolean.hashCode(disableVerity)) * 31
                + Boolean.hashCode(disableVerification)) * 31 + displayCommand.hashCode();
    }

    @Override
    public String toString() {
        return "FastbootFlashCommand(partition=" + partition + ", imageToken=" + imageToken + ", disableVerity="
                + disableVerity + ", disableVerification=" + disableVerification + ", displayCommand="
                + displayCommand + ")";
    }
}
