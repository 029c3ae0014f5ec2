/*
 * Shows a caller-supplied view in a centered AlertDialog with a dimmed backdrop, a transparent
 * window and custom animations, then sets the window width in onStart. setCustomView has effect
 * only before onCreate runs, since onCreate reads customView once and falls back to an empty View
 * when it is null.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import kotlin.ranges.RangesKt;

public final class ContentDialog extends androidx.appcompat.app.AlertDialog {
    public View customView;

    public ContentDialog(@NonNull Context context) {
        super(context, res.Styles.dialogTheme);
    }

    public final void setCustomView(@NonNull View view) {
        this.customView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(0.32f); 
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Clearing this lets the soft keyboard show for input fields in the dialog
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = res.Styles.dialogAnimation;
            window.setAttributes(lp);
            
            // Transparent window and decor backgrounds leave the custom view's own background as
            // the only visible one.
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
            window.getDecorView().setBackground(null);
            window.setGravity(Gravity.CENTER);
        }

        // MATCH_PARENT makes the content fill the width that onStart later sets on the window.
        setContentView(customView != null ? customView : new View(getContext()),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Screen width minus 48dp, at most 392dp and at least 280dp
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // At density 2 on a 360dp-wide screen: 720 − 96 = 624 px, under the 784 cap and above the
        // 560 floor, so 624. On a 300dp screen 504 is raised to 560, so the floor wins over the
        // margin.
        int maxDialogWidth = RangesKt.coerceAtLeast(RangesKt.coerceAtMost(screenWidth - UiUtils.dpToPx(48, getContext()), UiUtils.dpToPx(392, getContext())), UiUtils.dpToPx(280, getContext()));
        
        Window window = getWindow();
        if (window != null)
            window.setLayout(maxDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
