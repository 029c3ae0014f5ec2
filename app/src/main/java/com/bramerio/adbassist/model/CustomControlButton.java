/*
 * Stores one button entry through LitePal's LitePalSupport base: a string id, a name, a command
 * string, an integer display order, and creation and update times as longs. The string fields
 * start empty and the numeric ones start at zero.
 */
package com.bramerio.adbassist.model;


import org.litepal.crud.LitePalSupport;
import kotlin.jvm.internal.Intrinsics;

public final class CustomControlButton extends LitePalSupport {

    private long createdAt;
    private int displayOrder;
    private String buttonId = "";
    private String name = "";
    private String command = "";
    private long updatedAt;

    public final String getButtonId() {
        return buttonId;
    }

    public final String getCommand() {
        return command;
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final int getDisplayOrder() {
        return displayOrder;
    }

    public final String getName() {
        return name;
    }

    public final long getUpdatedAt() {
        return updatedAt;
    }

    public final void setButtonId(String buttonId) {
        // A null argument fails the Kotlin runtime check and throws before the field changes, so
        // the old value is kept. setName and setCommand work the same way.
        Intrinsics.checkNotNullParameter(buttonId, "<set-?>");
        this.buttonId = buttonId;
    }

    public final void setCommand(String command) {
        Intrinsics.checkNotNullParameter(command, "<set-?>");
        this.command = command;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
