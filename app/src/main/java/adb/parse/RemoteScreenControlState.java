/*
 * Immutable description of the remote-screen start/stop control: the action a press triggers, the
 * drawable resource for its icon and the accessibility text. RemoteScreenControls.controlStateFor
 * builds one of two fixed states from the running flag. Equality, hashing and toString cover all
 * three fields.
 */
package adb.parse;

import kotlin.jvm.internal.Intrinsics;


public final class RemoteScreenControlState {
    public final RemoteScreenAction action;
    /**
     * Drawable resource id, stored as given; the two values used come from DrawableRes.
     */
    public final int iconRes;
    public final String contentDescription;

    public RemoteScreenControlState(RemoteScreenAction action, int iconRes, String contentDescription) {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(contentDescription, "contentDescription");
        this.action = action;
        this.iconRes = iconRes;
        this.contentDescription = contentDescription;
    }

    public final RemoteScreenAction getAction() {
        return this.action;
    }

    public final String getContentDescription() {
        return this.contentDescription;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteScreenControlState)) {
            return false;
        }
        RemoteScreenControlState state = (RemoteScreenControlState) other;
        if (this.action != state.action) {
            return false;
        }
        if (this.iconRes != state.iconRes) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentDescription, state.contentDescription)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // No null guard is needed because the constructor rejects a null action or description.
        return (this.action.hashCode() * 31 + this.iconRes) * 31 + this.contentDescription.hashCode();
    }

    @Override
    public String toString() {
        return "RemoteScreenControlState(action=" + this.action + ", iconRes=" + this.iconRes + ", contentDescription=" + this.contentDescription + ")";
    }
}
