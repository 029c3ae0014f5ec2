/*
 * Immutable value for a format command. It keeps the partition, the ASCII text sent to the device
 * and the text shown to the user as separate strings, so the sent text and the shown text can
 * differ.
 */
package app.fastboot;

import java.util.Objects;

/**
 * 格式化分区的 fastboot 命令。
 * <p>wireCommand 是发到设备的 ASCII 命令，displayCommand 是展示给用户的命令文本。
 */
public final class FastbootFormatCommand {
    public final String partition;
    public final String wireCommand;
    public final String displayCommand;

    /**
     * partition has no getter and is read through its public field.
     */
    public FastbootFormatCommand(String partition, String wireCommand, String displayCommand) {
        this.partition = partition;
        this.wireCommand = wireCommand;
        this.displayCommand = displayCommand;
    }

    public String getDisplayCommand() {
        return displayCommand;
    }

    public String getWireCommand() {
        return wireCommand;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FastbootFormatCommand)) {
            return false;
        }
        FastbootFormatCommand command = (FastbootFormatCommand) other;
        if (!Objects.equals(partition, command.partition)) {
            return false;
        }
        if (!Objects.equals(wireCommand, command.wireCommand)) {
            return false;
        }
        if (!Objects.equals(displayCommand, command.displayCommand)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // All three strings are dereferenced, so they must be non-null here, although equals
        // tolerates nulls.
        return (partition.hashCode() * 31 + wireCommand.hashCode()) * 31 + displayCommand.hashCode();
    }

    @Override
    public String toString() {
        return "FastbootFormatCommand(partition=" + partition + ", wireCommand=" + wireCommand
                + ", displayCommand=" + displayCommand + ")";
    }
}
