/*
 * Turns a click on a text span into an accessibility action. Each span keeps its own span id and a
 * target virtual view id, and a click passes both to the shared handler, with the span id packed
 * into a Bundle.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final SpanActionHandler delegate;
    public final int spanId;
    public final int virtualId;

    public AccessibilityClickableSpan(int spanId, SpanActionHandler delegate, int virtualId) {
        this.spanId = spanId;
        this.delegate = delegate;
        this.virtualId = virtualId;
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.delegate.performAction(this.virtualId, arguments);
    }
}
