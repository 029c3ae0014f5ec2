/*
 * Builds two kinds of views: text views with a tinted icon drawn inline before their text, and a
 * vertically scrolling grid of bold choice buttons, two per row, made from label/value pairs.
 * setTextViewIcon, setTextViewIconWithText and createChoiceView only delegate to
 * applyIconKeepingText, applyIconWithText and buildChoiceGrid. A button click runs selectChoice,
 * which hands the pair's second value to the caller's callback. Sizes are given in dp and
 * converted with dpToPx.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;


import res.ColorRes;
import res.DrawableRes;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;



/**
 * Factory and helpers for workbench choice tiles and icon-text buttons.
 */
public abstract class ChoiceViewsKt {

    /**
     * Puts an icon in front of the view's current text.
     */
    public static void setTextViewIcon(@NonNull android.widget.TextView view, int iconRes, int tintRes) {
        applyIconKeepingText(view, iconRes, tintRes);
    }

    /**
     * Applies an icon with a custom text.
     */
    public static void setTextViewIconWithText(@NonNull android.widget.TextView view, int iconRes, int tintRes, @NonNull String text) {
        applyIconWithText(view, iconRes, tintRes, text);
    }

    /**
     * Creates a scrollable grid of choice tiles, two per row.
     */
    @NonNull
    public static android.view.View createChoiceView(
        @NonNull Context context,
        @NonNull List<?> choiceItems,
        @NonNull Function1 responseCallback
    ) {
        return buildChoiceGrid(context, choiceItems, responseCallback);
    }

    /**
     * Keeps the current text, or an empty string if getText returns null. A second call prepends
     * another two-space prefix, because the earlier prefix is now part of the text.
     */
    public static void applyIconKeepingText(@NonNull android.widget.TextView view, int iconRes, int tintRes) {
        CharSequence current = view.getText();
        String text = current != null ? current.toString() : "";
        applyIconWithText(view, iconRes, tintRes, text);
    }

    /**
     * Sets the text to two spaces plus the given text and places the icon over the first space, so
     * one space separates icon and text. Returns without changes if the drawable can't be loaded.
     */
    public static void applyIconWithText(@NonNull android.widget.TextView view, int iconRes, int tintRes, @NonNull String text) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), iconRes);
        if (drawable == null) return;
        // mutate gives this drawable its own state, so tinting it does not change other users of
        // the same resource.
        Drawable d = drawable.mutate();
        if (d == null) return;
        DrawableCompat.setTint(d, tintRes);
        // The icon is 16 dp square; at density 2.0 that is (int)(32 + 0.5) = 32 px.
        int iconSize = dpToPx(view.getContext(), 16);
        d.setBounds(0, 0, iconSize, iconSize);
        String prefix = "  ";
        SpannableString spannable = new SpannableString(prefix + text);
        android.text.style.ImageSpan span = new android.text.style.ImageSpan(d, android.text.style.ImageSpan.ALIGN_CENTER);
        // The span covers index 0 only.
        spannable.setSpan(span, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        // Clears compound drawables and their padding, so the inline span is the only icon shown.
        view.setCompoundDrawables(null, null, null, null);
        view.setCompoundDrawablePadding(0);
        view.setGravity(Gravity.CENTER);
    }

    @NonNull
    public static TextView createChoiceButton(
        @NonNull Context context,
        @NonNull String label,
        @NonNull Function0 onSelected
    ) {
        // Clicking the button runs onSelected through onChoiceClicked, which ignores the clicked
        // view.
        TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setIncludeFontPadding(false);
        button.setTextSize(14f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(ContextCompat.getColor(context, ColorRes.textColorRes));
        button.setBackground(ContextCompat.getDrawable(context, DrawableRes.choiceBackgroundRes));
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(view -> onChoiceClicked(onSelected, view));
        return button;
    }

    public static void onChoiceClicked(@NonNull Function0 onSelected, @NonNull View view) {
        onSelected.invoke();
    }

    @NonNull
    public static View buildChoiceGrid(
        @NonNull Context context,
        @NonNull List<?> choiceItems,
        @NonNull Function1 responseCallback
    ) {
        // fillViewport stretches the container to the scroll view's height when the content is
        // shorter.
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setFillViewport(true);
        LinearLayoutCompat container = new LinearLayoutCompat(scrollView.getContext());
        container.setOrientation(LinearLayoutCompat.VERTICAL);
        container.setPadding(0, 0, 0, 0);
        int rowIndex = 0;
        // chunked splits the items into rows of two; five items give rows of 2, 2 and 1. An empty
        // list produces an empty scroll view.
        for (Object chunk : CollectionsKt.chunked(choiceItems, 2)) {
            List<?> rowItems = (List<?>) chunk;
            LinearLayoutCompat row = new LinearLayoutCompat(container.getContext());
            row.setOrientation(LinearLayoutCompat.HORIZONTAL);
            int colIndex = 0;
            for (Object element : rowItems) {
                // Elements must be kotlin.Pair and getFirst() must return a String, or these casts throw
                // ClassCastException.
                kotlin.Pair item = (kotlin.Pair) element;
                TextView button = createChoiceButton(
                    context,
                    (String) item.getFirst(),
                    () -> selectChoice(responseCallback, item)
                );
                // Zero width with weight 1 makes the cells share the row width equally. The height
                // is fixed at 44 dp.
                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                    0,
                    dpToPx(context, 44),
                    1f
                );
                // Only the second cell gets an 8 dp start margin, which forms the gap between the
                // columns.
                if (colIndex > 0) {
                    params.setMarginStart(dpToPx(context, 8));
                }
                row.addView(button, params);
                colIndex++;
            }
            // A lone last item gets an empty filler with the same weight and margin, so it keeps
            // half the width instead of filling the row.
            if (rowItems.size() == 1) {
                View filler = new View(row.getContext());
                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                    0,
                    dpToPx(context, 44),
                    1f
                );
                params.setMarginStart(dpToPx(context, 8));
                row.addView(filler, params);
            }
            LinearLayoutCompat.LayoutParams rowParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            );
            // Only rows after the first get a 6 dp top margin.
            if (rowIndex > 0) {
                rowParams.topMargin = dpToPx(context, 6);
            }
            container.addView(row, rowParams);
            rowIndex++;
        }
        scrollView.addView(container);
        return scrollView;
    }

    /**
     * Passes the pair's second element to the callback, not its label. It returns Unit so it can
     * serve as a Kotlin lambda body.
     */
    @NonNull
    public static kotlin.Unit selectChoice(@NonNull Function1 responseCallback, @NonNull kotlin.Pair item) {
        responseCallback.invoke(item.getSecond());
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 44 dp at density 2.625 gives 115.5
     * + 0.5 = 116 px.
     */
    public static int dpToPx(@NonNull Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
