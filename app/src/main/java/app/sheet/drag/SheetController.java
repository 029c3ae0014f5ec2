/*
 * Contract for reading and setting a sheet's integer state and callback.
 */
package app.sheet.drag;

public interface SheetController {

    void setCallback(SheetCallback callback);

    int getState();

    void setState(int state);
}
