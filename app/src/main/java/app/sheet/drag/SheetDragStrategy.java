/*
 * Abstraction over a sheet's drag geometry. It converts between view positions, margins and
 * offsets, maps release velocities to a target state, and settles the view into a state.
 * Subclasses supply the edge-specific arithmetic.
 */
package app.sheet.drag;

import android.view.View;
import android.view.ViewGroup;

public abstract class SheetDragStrategy {

    public abstract int getMarginOffset(ViewGroup.MarginLayoutParams marginLayoutParams);

    public abstract float getFractionFromOffset(int offset);

    public abstract int getTargetState(View view, float xVelocity, float yVelocity);

    public abstract int getCollapsedOffset();

    public abstract int getExpandedOffset();

    public abstract int getViewOffset(View child);

    public abstract int getStartOffset();

    public abstract boolean settleTo(View view, int state, boolean settleCallback);

    public abstract void applyOffset(ViewGroup.MarginLayoutParams marginLayoutParams, int offset, int width);

}
