/*
 * An immutable record of an id, a display label and a command string. Equality and hashing use all
 * three fields, and copy$default rebuilds an instance with chosen fields replaced. The
 * two-argument constructor assigns a random UUID string as the id, so each call yields a distinct
 * command.
 */
package app.terminal.quick;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class TerminalQuickCommand {
    public final String quickCommand;
    public final String quickId;
    public final String quickLabel;

    public TerminalQuickCommand(String id, String label, String command) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(command, "command");
        this.quickId = id;
        this.quickLabel = label;
        this.quickCommand = command;
    }

    /**
     * Bits 1, 2 and 4 of mask keep the receiver's id, label and command in place of the passed
     * value. For example, updateCommand passes mask 1 with a null id, so the id is kept while
     * label and command are replaced. The trailing Object is ignored.
     */
    public static /* synthetic */ TerminalQuickCommand copy$default(TerminalQuickCommand terminalQuickCommand, String id, String label, String command, int mask, Object unused) {
        if ((mask & 1) != 0) {
            id = terminalQuickCommand.quickId;
        }
        if ((mask & 2) != 0) {
            label = terminalQuickCommand.quickLabel;
        }
        if ((mask & 4) != 0) {
            command = terminalQuickCommand.quickCommand;
        }
        return terminalQuickCommand.copy(id, label, command);
    }

    /**
     * Builds a new instance and leaves the receiver unchanged. The null checks run again because
     * this is a public entry point separate from the constructor.
     */
    public final TerminalQuickCommand copy(String id, String label, String command) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(command, "command");
        return new TerminalQuickCommand(id, label, command);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TerminalQuickCommand)) {
            return false;
        }
        TerminalQuickCommand terminalQuickCommand = (TerminalQuickCommand) obj;
        // Each of the three fields must match, so two commands sharing an id but differing in
        // label are not equal.
        if (!Intrinsics.areEqual(this.quickId, terminalQuickCommand.quickId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.quickLabel, terminalQuickCommand.quickLabel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.quickCommand, terminalQuickCommand.quickCommand)) {
            return false;
        }
        return true;
    }

    public final String getCommand() {
        return this.quickCommand;
    }

    public final String getId() {
        return this.quickId;
    }

    public final String getLabel() {
        return this.quickLabel;
    }

    @Override
    public int hashCode() {
        // Computes ((id * 31) + label) * 31 + command over the same fields equals uses, so equal
        // objects hash alike. Int overflow simply wraps.
        return this.quickCommand.hashCode() + ((this.quickLabel.hashCode() + (this.quickId.hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TerminalQuickCommand(id=");
        sb.append(this.quickId);
        sb.append(", label=");
        sb.append(this.quickLabel);
        sb.append(", command=");
        sb.append(this.quickCommand);
        sb.append(')');
        return sb.toString();
    }

    /** Creates a command with a random id. */
    public TerminalQuickCommand(String label, String command) {
        // Calling this twice with the same label and command gives two unequal objects, because
        // the ids differ.
        this(UUID.randomUUID().toString(), label, command);
    }
}
