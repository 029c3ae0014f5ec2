/*
 * Stores one command entry through LitePal's LitePalSupport base: a string id, a label, the
 * command text, an integer display order, and creation and update times as longs. String fields
 * start empty and numeric ones start at zero.
 */
package com.bramerio.adbassist.model;


import org.litepal.crud.LitePalSupport;
import kotlin.jvm.internal.Intrinsics;

public final class TerminalQuickCommandRecord extends LitePalSupport {

    private long createdAt;
    private int displayOrder;
    private String commandId = "";
    private String label = "";
    private String command = "";
    private long updatedAt;

    public final String getCommand() {
        return command;
    }

    public final String getCommandId() {
        return commandId;
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final int getDisplayOrder() {
        return displayOrder;
    }

    public final String getLabel() {
        return label;
    }

    public final long getUpdatedAt() {
        return updatedAt;
    }

    public final void setCommand(String command) {
        // A null argument fails the runtime check and throws before assignment, so the old value
        // stays. setCommandId and setLabel behave alike, while the numeric setters accept any
        // value.
        Intrinsics.checkNotNullParameter(command, "<set-?>");
        this.command = command;
    }

    public final void setCommandId(String commandId) {
        Intrinsics.checkNotNullParameter(commandId, "<set-?>");
        this.commandId = commandId;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public final void setLabel(String label) {
        Intrinsics.checkNotNullParameter(label, "<set-?>");
        this.label = label;
    }

    public final void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
