/*
 * Drag strategy for a side sheet whose positions are measured along the horizontal axis, taking
 * sheet metrics and the settling helper from the wrapped SideSheetBehavior. On release it picks
 * expanded or hidden from the horizontal velocity, a drag threshold and the current left edge.
 */
package app.sheet.drag;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetDragStrategy extends SheetDragStrategy {
    public final SideSheetBehavior<?> sheet;

    public SideSheetDragStrategy(SideSheetBehavior<?> sheet) {
        this.sheet = sheet;
    }

    @Override
    public int getMarginOffset(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.rightMargin;
    }

    @Override
    public float getFractionFromOffset(int offset) {
        // The fraction is 0 at the expanded offset and 1 at the collapsed one; e.g. expanded 1000,
        // collapsed 700 and offset 850 give 150 / 300 = 0.5.
        float expandedOffset = getExpandedOffset();
        return (float) (expandedOffset - offset) / (float) (expandedOffset - getCollapsedOffset());
    }

    @Override
    public int getTargetState(View view, float xVelocity, float yVelocity) {
        // 向左滑动时展开面板
        if (xVelocity < 0) {
            return SideSheetBehavior.STATE_EXPANDED;
        }
        if (isDraggedBeyondThreshold(view, xVelocity)) {
            return isReleasedOutward(xVelocity, yVelocity) || isPastHalfway(view)
                    ? SideSheetBehavior.STATE_HIDDEN
                    : SideSheetBehavior.STATE_EXPANDED;
        }
        // Reached only with a zero or positive xVelocity, so a positive, mostly horizontal fling
        // hides the sheet.
        if (xVelocity != 0 && SwipeVelocity.isFlingFaster(xVelocity, yVelocity)) {
            return SideSheetBehavior.STATE_HIDDEN;
        }
        // 否则按当前位置更接近哪一端决定
        if (Math.abs(view.getLeft() - getCollapsedOffset())
                < Math.abs(view.getLeft() - getExpandedOffset())) {
            return SideSheetBehavior.STATE_EXPANDED;
        }
        return SideSheetBehavior.STATE_HIDDEN;
    }

    @Override
    public int getCollapsedOffset() {
        // Clamped so that the collapsed offset never goes below 0.
        return Math.max(0, getExpandedOffset() - sheet.a0() - sheet.g0());
    }

    @Override
    public int getExpandedOffset() {
        return sheet.i0();
    }

    @Override
    public int getViewOffset(View view) {
        return view.getLeft() - sheet.g0();
    }

    @Override
    public int getStartOffset() {
        return 0;
    }

    @Override
    public boolean settleTo(View view, int state, boolean settleCallback) {
        // The view's current top is passed unchanged, so settling moves only horizontally. A null
        // result from k0() makes this return false.
        int left = sheet.h0(state);
        d1.c_2 dragHelper = sheet.k0();
        return dragHelper != null && (settleCallback
                ? dragHelper.O(left, view.getTop())
                : dragHelper.Q(view, left, view.getTop()));
    }

    @Override
    public void applyOffset(ViewGroup.MarginLayoutParams marginLayoutParams, int offset, int width) {
        int expandedOffset = sheet.i0();
        // Offsets beyond the expanded offset leave the margin as it was; e.g. expanded 1000 and
        // offset 900 set rightMargin to 100.
        if (offset <= expandedOffset) {
            marginLayoutParams.rightMargin = expandedOffset - offset;
        }
    }

    public final boolean isPastHalfway(View view) {
        // Integer midpoint of the two offsets; e.g. expanded 1000 and collapsed 700 give 850,
        // which is compared with the absolute left edge.
        return view.getLeft() > (getExpandedOffset() + getCollapsedOffset()) / 2;
    }

    public final boolean isReleasedOutward(float xVelocity, float yVelocity) {
        // Needs both a mostly horizontal fling and a vertical velocity above j0().
        return SwipeVelocity.isFlingFaster(xVelocity, yVelocity) && yVelocity > sheet.j0();
    }

    public boolean isDraggedBeyondThreshold(View view, float xVelocity) {
        return Math.abs(view.getRight() + (sheet.e0() * xVelocity)) > sheet.f0();
    }
}
