/*
 * Immutable pair of an image token and its display text; equals compares the two fields, so
 * commands naming the same image with the same text are equal.
 */
package app.fastboot;

import java.util.Objects;

/**
 * 带镜像引用的 fastboot 命令。
 * <p>imageToken 对应镜像表项，displayCommand 为展示用的命令文本。
 */
public final class FastbootFileCommand {
    public final String imageToken;
    public final String displayCommand;

    public FastbootFileCommand(String imageToken, String displayCommand) {
        this.imageToken = imageToken;
        this.displayCommand = displayCommand;
    }

    public String getDisplayCommand() {
        return displayCommand;
    }

    public String getImageToken() {
        return imageToken;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FastbootFileCommand)) {
            return false;
        }
        FastbootFileCommand command = (FastbootFileCommand) other;
        if (!Objects.equals(imageToken, command.imageToken)) {
            return false;
        }
        if (!Objects.equals(displayCommand, command.displayCommand)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Unlike equals, which goes through Objects.equals, this dereferences both fields, so both
        // must be non-null here.
        return imageToken.hashCode() * 31 + displayCommand.hashCode();
    }

    @Override
    public String toString() {
        return "FastbootFileCommand(imageToken=" + imageToken + ", displayCommand=" + displayCommand + ")";
    }
}
