/*
 * Static helpers that build themed pieces of UI: dp-to-pixel conversion, byte-count text, rounded
 * color drawables, ripples on top of them, single-line input fields, card layouts, dividers,
 * loading content and dialog builders. Several public methods are plain aliases that forward to
 * another helper, such as dpToPx to convertDpToPx or getColor to getThemeColor. Colors are looked
 * up with ContextCompat.getColor, so each color argument is a color resource id such as those in
 * res.Colors. The $default methods copy the Kotlin default-argument pattern: set bits in the mask
 * replace the matching argument with its default.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.bramerio.adbassist.ui.LoadingDialogContent;

import androidx.core.content.ContextCompat;

import res.Colors;
import res.DrawableRes;


public abstract class UiUtils {

    @ColorInt
    public static final int getColor(@NonNull Context context, int attr) {
        return getThemeColor(context, attr);
    }

    /** @noinspection SameParameterValue*/
    public static int dpToPx(int dp, Context context) {
        return convertDpToPx(dp, context);
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    public static RippleDrawable createRipple(Context context, boolean selected) {
        return createRippleDrawable(context, selected);
    }

    public static GradientDrawable createRoundedBackground(@ColorInt int color, float radius) {
        return createRoundedDrawable(color, radius);
    }

    @ColorInt
    public static int getThemeColor(@NonNull Context context, int attr) {
        // Throws Resources.NotFoundException when the id does not name a color resource.
        return ContextCompat.getColor(context, attr);
    }

    public static EditText createInputField(@NonNull Context context, @NonNull String hint,
                                           @NonNull String defaultValue, int inputType) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setText(defaultValue);
        // Places the cursor after the default text; 0 covers a null text.
        input.setSelection(input.getText() != null ? input.getText().length() : 0);
        input.setInputType(inputType);
        input.setMaxLines(1);
        // Vertical padding is set to 0 below, so this 50dp minimum alone gives the field its
        // height.
        input.setMinHeight(dpToPx(50, input.getContext()));
        
        input.setBackground(ContextCompat.getDrawable(input.getContext(), DrawableRes.inputBackground));
        
        int padding = dpToPx(15, input.getContext());
        input.setPadding(padding, 0, padding, 0);
        
        input.setTextColor(getThemeColor(input.getContext(), Colors.text));
        
        input.setHintTextColor(getThemeColor(input.getContext(), Colors.hint));
        
        input.setTextSize(14f);
        
        input.setIncludeFontPadding(false);
        
        return input;
    }

    /**
     * Default-argument bridge: bit 2 of the mask uses an empty default value, bit 4 uses input type 1.
     */
    public static EditText createInputField$default(Context context, String hint, String defaultValue,
                                                    int inputType, int mask, Object marker) {
        // Bit 1, the hint, is never checked. Example: mask 6 keeps the hint, uses "" as the
        // default text and input type 1, TYPE_CLASS_TEXT.
        return createInputField(context, hint, (mask & 2) != 0 ? "" : defaultValue, (mask & 4) != 0 ? 1 : inputType);
    }

    public static LinearLayout createCardLayout(@NonNull Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        
        GradientDrawable background = createRoundedDrawable(
            getThemeColor(context, Colors.surface),
            dpToPx(10, context)
        );
        card.setBackground(background);
        
        // Clip the content to the rounded background
        card.setClipToOutline(true);
        
        return card;
    }

    public static View createDivider(@NonNull Context context) {
        View divider = new View(context);
        
        divider.setBackgroundColor(getThemeColor(context, Colors.divider));
        
        // Add transparency for more subtle division
        divider.setAlpha(0.55f);
        
        int dividerHeight = dpToPx(1, context);
        
        // LinearLayout.LayoutParams is a MarginLayoutParams, so the start and end margins below
        // take effect in a LinearLayout parent.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
                
        // Start and end follow layout direction, so the 14dp insets mirror in right-to-left
        // layouts.
        params.setMarginStart(dpToPx(14, context));
        params.setMarginEnd(dpToPx(14, context));
        divider.setLayoutParams(params);
        
        return divider;
    }

    public static RippleDrawable createDefaultRipple(@NonNull Context context) {
        return createRippleDrawable(context, false);
    }

    public static RippleDrawable createThemedRipple(@NonNull Context context, boolean isError) {
        return createRippleDrawable(context, isError);
    }

    public static int convertDpToPx(int dp, Context context) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 15dp at
        // density 2.625 is 39.375 + 0.5 = 39.875, giving 39.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatFileSize(long size) {
        // Negative sizes print as a dash rather than a number.
        if (size < 0)
            return "-";

        
        // Units are powers of 1024 and Locale.US keeps the dot as decimal separator. Example: 1536
        // gives 1536 / 1024 = 1.5, so "1.5 KB"; 1023 falls through to "1023 B".
        if (size >= 1024 * 1024 * 1024) // ≥ 1 GB
            return String.format(java.util.Locale.US, "%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
        if (size >= 1024 * 1024) // ≥ 1 MB
            return String.format(java.util.Locale.US, "%.1f MB", size / 1024.0f / 1024.0f);
        if (size >= 1024) // ≥ 1 KB
            return String.format(java.util.Locale.US, "%.1f KB", size / 1024.0f);
        
        return size + " B";
    }

    @NonNull
    public static RippleDrawable createRippleDrawable(@NonNull Context context, boolean isError) {
        // When isError is true the fill is surfaceHighlight instead of surface; createRipple
        // passes its selected flag here.
        int backgroundFill = getThemeColor(context, isError ? Colors.surfaceHighlight : Colors.surface);
        int rippleColor = getThemeColor(context, Colors.ripple);
        GradientDrawable backgroundShape = createRoundedDrawable(backgroundFill, dpToPx(10, context));
        
        // With a null mask the ripple is clipped to the rounded background layer, keeping its
        // corners.
        return new RippleDrawable(
                ColorStateList.valueOf(rippleColor),
                backgroundShape,
                null);
    }

    /**
     * Default-argument bridge: bit 2 of the mask makes the ripple use the plain surface color.
     */
    public static RippleDrawable createRippleDrawable$default(Context context, boolean isError, int mask, Object marker) {
        // Bit 2 forces the plain surface fill whatever isError holds.
        return createRippleDrawable(context, (mask & 2) != 0 ? false : isError);
    }

    public static LoadingDialogContent createLoadingContent(@NonNull Context context, @NonNull String title, @NonNull String message) {
        LoadingDialogContent content = new LoadingDialogContent(context);
        content.showMessage(title, message);
        return content;
    }

    /**
     * Creates a new ThemedDialogBuilder instance
     * @param context The context to use for the dialog
     * @return A new ThemedDialogBuilder instance
     */
    public static ThemedDialogBuilder createDialogBuilder(@NonNull Context context) {
        return new ThemedDialogBuilder(context);
    }

    @NonNull
    public static GradientDrawable createRoundedDrawable(@ColorInt int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public static ThemedDialogBuilder setButton(ThemedDialogBuilder builder,
                                               CharSequence text,
                                               DialogInterface.OnClickListener listener) {
        // Returns whatever setPositiveButtonNoDismiss returns.
        return builder.setPositiveButtonNoDismiss(text, listener);
    }
}
