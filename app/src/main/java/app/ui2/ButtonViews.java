/*
 * Builds tappable text buttons and lays them out in a scrolling grid of equal-width pairs.
 * createGroupedView splits its items into rows of two and makes each a createActionButton. A tap
 * passes that item's value to onSelected, going through onButtonClick. applyChipIcon puts a tinted
 * icon inline before a TextView's text. All sizes come from dpToPxScaled, which uses the given
 * Context's density and rounds.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import res.ColorRes;
import res.DrawableRes;

public abstract class ButtonViews {
    /**
     * i is a drawable resource and i2 the tint color. If the drawable cannot be loaded, the view
     * is left unchanged.
     */
    public static final void applyChipIcon(final TextView textView, final int i, final int i2) {
        Drawable icon = ContextCompat.getDrawable(textView.getContext(), i);
        if (icon != null) {
            // mutate() gives this drawable its own state, so the tint does not carry over to other
            // uses of the same resource.
            Drawable tinted = icon.mutate();
            if (tinted != null) {
                DrawableCompat.setTint(tinted, i2);
                Context context = textView.getContext();
                int size = dpToPxScaled(context, 14);
                tinted.setBounds(0, 0, size, size);
                CharSequence text = textView.getText();
                String str = null;
                if (text != null) {
                    str = text.toString();
                }
                // Two spaces are put before the text. The ImageSpan covers only index 0, which the
                // icon replaces, and the second space stays as a gap. A null text leaves just the
                // icon and one space. Align 2 is ALIGN_CENTER, and flag 33 is
                // SPAN_EXCLUSIVE_EXCLUSIVE.
                SpannableString spannable = new SpannableString(new StringBuilder().append("  ").append(str != null ? str : "").toString());
                spannable.setSpan(new ImageSpan(tinted, 2), 0, 1, 33);
                textView.setText(spannable);
                // Compound drawables are cleared so an icon set that way is not shown as well as
                // the inline one.
                textView.setCompoundDrawables(null, null, null, null);
                textView.setGravity(17);
            }
        }
    }

    /**
     * Builds a centered bold 14sp label on the shared button background; a tap runs click through
     * onButtonClick.
     */
    public static final TextView createActionButton(final Context context, final String str, final Function0<Unit> click) {
        TextView button = new TextView(context);
        button.setText(str);
        button.setGravity(17);
        button.setIncludeFontPadding(false);
        button.setTextSize(14.0f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(ContextCompat.getColor(context, ColorRes.colorTextPrimary));
        button.setBackground(ContextCompat.getDrawable(context, DrawableRes.buttonBackground));
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onButtonClick(click, view);
            }
        });
        return button;
    }

    public static final void onButtonClick(final Function0<Unit> actionCallback, final View view) {
        actionCallback.invoke();
    }

    /**
     * Each item is a kotlin Pair of a String label and a value that is passed to onSelected.
     * chunked(2) makes the rows, so five items give rows of 2, 2 and 1.
     */
    public static final View createGroupedView(final Context context, final List items, final Function1 onSelected) {
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setFillViewport(true);
        LinearLayoutCompat content = new LinearLayoutCompat(scrollView.getContext());
        content.setOrientation(1);
        Iterable rows = CollectionsKt.chunked(items, 2);
        int rowIndex = 0;
        for (Object rowElement : rows) {
            int nextRowIndex = rowIndex + 1;
            if (rowIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            List pair = (List) rowElement;
            LinearLayoutCompat row = new LinearLayoutCompat(content.getContext());
            row.setOrientation(0);
            int cellIndex = 0;
            for (Object cellElement : pair) {
                int nextCellIndex = cellIndex + 1;
                if (cellIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                final Pair item = (Pair) cellElement;
                TextView button = createActionButton(context, (String) item.getFirst(), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        onSelected.invoke(item.getSecond());
                        return Unit.INSTANCE;
                    }
                });
                // Width 0 with weight 1 splits the row evenly between its buttons. Each button is
                // 44dp high, and the second gets an 8dp start margin.
                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(0, dpToPxScaled(context, 44), 1.0f);
                if (cellIndex > 0) {
                    params.setMarginStart(dpToPxScaled(context, 8));
                }
                row.addView(button, params);
                cellIndex = nextCellIndex;
            }
            // A weighted spacer of the same size fills the empty half of a lone last button's row,
            // so that button stays half width instead of stretching.
            if (pair.size() == 1) {
                View spacer = new View(row.getContext());
                LinearLayoutCompat.LayoutParams params2 = new LinearLayoutCompat.LayoutParams(0, dpToPxScaled(context, 44), 1.0f);
                params2.setMarginStart(dpToPxScaled(context, 8));
                row.addView(spacer, params2);
            }
            LinearLayoutCompat.LayoutParams params3 = new LinearLayoutCompat.LayoutParams(-1, -2);
            // Adds an 8dp gap above every row except the first.
            if (rowIndex > 0) {
                params3.topMargin = dpToPxScaled(context, 8);
            }
            content.addView(row, params3);
            rowIndex = nextRowIndex;
        }
        scrollView.addView(content);
        return scrollView;
    }

    /**
     * Rounds to the nearest pixel. At density 2.625, 14dp gives 36.75 + 0.5 = 37.25, so 37px,
     * where AppListViews.dpToPx would truncate to 36.
     */
    public static final int dpToPxScaled(final Context context, final int i) {
        return (int) (i * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
