/*
 * Callback contract for sheet state changes and slide progress.
 */
package app.sheet.drag;

import android.view.View;

public interface SheetCallback {

    void onStateChanged(View sheet, int newState);

    void onSlide(View sheet, float slideOffset);
}
