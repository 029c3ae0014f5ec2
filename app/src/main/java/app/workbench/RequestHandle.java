package app.workbench;

import kotlin.jvm.functions.Function0;

/**
 * Handle of one pending request; cancel() runs the cancel action of whoever issued it.
 */
public final class RequestHandle {
    public final int id;
    public final Function0 onCancel;

    public RequestHandle(int id, Function0 onCancel) {
        this.id = id;
        this.onCancel = onCancel;
    }

    public final void cancel() {
        this.onCancel.invoke();
    }
}
