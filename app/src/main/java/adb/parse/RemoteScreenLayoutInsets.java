/*
 * Immutable layout offsets for the remote screen view: left, top, right and bottom insets plus a
 * separate top margin for the screen itself, all plain ints with value equality. One shared
 * all-zero instance is reached through ZERO, zero(), Companion.getZero() and resetIf(true), so
 * every one of these paths yields the same object.
 */
package adb.parse;

import kotlin.jvm.internal.DefaultConstructorMarker;


public final class RemoteScreenLayoutInsets {
    public static final Companion Companion = new Companion(null);
    public static final RemoteScreenLayoutInsets ZERO = new RemoteScreenLayoutInsets(0, 0, 0, 0, 0);
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int screenTopMargin;

    public RemoteScreenLayoutInsets(int left, int top, int right, int bottom, int screenTopMargin) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.screenTopMargin = screenTopMargin;
    }

    public static final RemoteScreenLayoutInsets zero() {
        return ZERO;
    }

    /**
     * Returns this same object, not a copy, when shouldReset is false. When it is true, all five
     * values are dropped at once, including screenTopMargin.
     */
    public final RemoteScreenLayoutInsets resetIf(boolean shouldReset) {
        if (shouldReset) {
            return ZERO;
        }
        return this;
    }

    public final int getBottom() {
        return this.bottom;
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getRight() {
        return this.right;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteScreenLayoutInsets)) {
            return false;
        }
        RemoteScreenLayoutInsets insets = (RemoteScreenLayoutInsets) other;
        if (this.left != insets.left) {
            return false;
        }
        if (this.top != insets.top) {
            return false;
        }
        if (this.right != insets.right) {
            return false;
        }
        if (this.bottom != insets.bottom) {
            return false;
        }
        return this.screenTopMargin == insets.screenTopMargin;
    }

    public final int getScreenTopMargin() {
        return this.screenTopMargin;
    }

    public final int getTop() {
        return this.top;
    }

    @Override
    public int hashCode() {
        // Folds the five fields in the same order equals checks them; for example, all zeros give
        // a hash of 0.
        return (((this.left * 31 + this.top) * 31 + this.right) * 31 + this.bottom) * 31 + this.screenTopMargin;
    }

    @Override
    public String toString() {
        return "RemoteScreenLayoutInsets(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ", screenTopMargin=" + this.screenTopMargin + ")";
    }

    public static final class Companion {
        /**
         * The marker argument is ignored. This overload only delegates to the no-argument
         * constructor, and the static Companion field calls it with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final RemoteScreenLayoutInsets getZero() {
            return RemoteScreenLayoutInsets.zero();
        }

        public Companion() {}
    }
}
