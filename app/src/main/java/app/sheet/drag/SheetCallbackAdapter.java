/*
 * Base callback that adds an optional drag-start hook doing nothing.
 */
package app.sheet.drag;

import android.view.View;

public abstract class SheetCallbackAdapter implements SheetCallback {

    public void onDragStarted(View sheet) {
    }
}
