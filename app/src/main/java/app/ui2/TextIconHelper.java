/*
 * Puts a tinted icon inline at the start of a TextView's text and centers the text. It works like
 * ButtonViews.applyChipIcon, but the icon is 16dp and compound-drawable padding is reset to zero.
 * If the resource gives no drawable, the view is left unchanged.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public abstract class TextIconHelper {
    public static final void applyLeadingIcon(final TextView textView, final int i, final int i2) {
        Drawable icon = ContextCompat.getDrawable(textView.getContext(), i);
        if (icon != null) {
            Drawable tinted = icon.mutate();
            if (tinted != null) {
                DrawableCompat.setTint(tinted, i2);
                // 16dp rounded to the nearest pixel: at density 2.2 this is 35.2 + 0.5 = 35.7, so
                // 35px.
                int size = (int) (16 * textView.getResources().getDisplayMetrics().density + 0.5f);
                tinted.setBounds(0, 0, size, size);
                CharSequence text = textView.getText();
                String str = text != null ? text.toString() : null;
                // The ImageSpan replaces the first of the two added spaces with the icon, and the
                // second space separates it from the text.
                SpannableString spannable = new SpannableString(new StringBuilder().append("  ").append(str != null ? str : "").toString());
                spannable.setSpan(new ImageSpan(tinted, 2), 0, 1, 33);
                textView.setText(spannable);
                textView.setCompoundDrawables(null, null, null, null);
                textView.setCompoundDrawablePadding(0);
                textView.setGravity(17);
            }
        }
    }
}
