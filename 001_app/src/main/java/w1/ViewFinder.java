package w1;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** The view lookup of ContentPageBinding and PanelBinding: ViewBindings.findChildViewById. */
public final class ViewFinder {
    private ViewFinder() {
    }

    public static View find(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
