/*
 * Builds two pickers over a list of LogChoiceItem. createFilterableList puts a search field above
 * a scrolling column of app rows. Each change of the search text makes populateList rebuild that
 * column. createChipList shows every item as a chip row in a card, with dividers and a check mark
 * on the selected one. Both pickers report a tap through onSelected with the item's position in
 * the full list, not in the filtered view. They share the icon, badge and background helpers, and
 * they size everything in dp, converted with the system display density.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import res.ColorRes;
import res.DrawableRes;

public abstract class AppListViews {
    /**
     * Short alias of dpToPx; MaxHeightScrollView uses it for its height cap.
     */
    public static final int dp(final int i) {
        return dpToPx(i);
    }

    /**
     * Uses the item's own drawable first. If there is none, it falls back to the fallback
     * resource, tinted with the accent color and padded 8dp on a rounded surface-colored
     * background. If both are null, the ImageView stays blank. The caller sets its size.
     */
    public static final ImageView createIcon(final Context context, final LogChoiceItem item) {
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (item.getIcon() != null) {
            icon.setImageDrawable(item.getIcon());
        } else if (item.getFallbackIconRes() != null) {
            icon.setImageResource(item.getFallbackIconRes());
            icon.setColorFilter(ContextCompat.getColor(icon.getContext(), ColorRes.colorAccent));
            icon.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
            icon.setBackground(AppListViews.createRoundedBackground(ContextCompat.getColor(icon.getContext(), ColorRes.colorSurface), dpToPx(10)));
        }
        return icon;
    }

    /**
     * Shown by populateList when no item passes the filter. Gravity 17 is Gravity.CENTER, and the
     * 24dp vertical padding gives the message some height in an otherwise empty list.
     */
    public static final TextView createEmptyView(final Context context) {
        TextView empty = new TextView(context);
        empty.setText("没有匹配的应用");
        empty.setTextColor(ContextCompat.getColor(empty.getContext(), ColorRes.colorTextSecondary));
        empty.setTextSize(13.0f);
        empty.setIncludeFontPadding(false);
        empty.setGravity(17);
        empty.setPadding(0, dpToPx(24), 0, dpToPx(24));
        return empty;
    }

    /**
     * Uses the system display density rather than a Context's and truncates instead of rounding.
     * At density 2.75, 13dp gives 35.75, which becomes 35px, while ButtonViews.dpToPxScaled would
     * give 36.
     */
    public static final int dpToPx(final int i) {
        return (int) (i * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The text color comes from the item's badge color resource. The size is 12sp for a
     * one-character badge and 10sp for anything longer, so "A" is drawn at 12sp and "HD" at 10sp.
     * Callers pass only items whose badge text is not blank.
     */
    public static final TextView createBadge(final Context context, final LogChoiceItem item) {
        int color = ContextCompat.getColor(context, item.getBadgeColorRes());
        TextView badge = new TextView(context);
        badge.setText(item.getBadge());
        badge.setTextColor(color);
        badge.setTextSize(item.getBadge().length() > 1 ? 10.0f : 12.0f);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setGravity(17);
        badge.setIncludeFontPadding(false);
        GradientDrawable bg = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE; the 13dp corner radius rounds it into a pill at
        // the 26dp height createChipRow gives it.
        bg.setShape(0);
        bg.setCornerRadius(dpToPx(13));
        // Both colors keep the badge color's RGB bits (mask 0xFFFFFF) and OR in a fixed alpha:
        // 0x1A000000 for a faint fill, and the more opaque 0x66000000 for the 1dp stroke.
        bg.setColor(16777215 & color | 436207616);
        bg.setStroke(dpToPx(1), (color & 16777215) | 1711276032);
        badge.setBackground(bg);
        return badge;
    }

    /**
     * i is a packed color int and i2 the corner radius in pixels; callers convert with dpToPx
     * before passing it.
     */
    public static final GradientDrawable createRoundedBackground(final int i, final int i2) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(i);
        drawable.setCornerRadius(i2);
        return drawable;
    }

    /**
     * The row container is created once and captured by the text watcher, so every keystroke
     * re-renders into the same view. selectedIndex is fixed when the list is built. A tap only
     * calls onSelected and does not move the highlight, so the owner must rebuild the list to show
     * a new selection.
     */
    public static final View createFilterableList(final Context context, final List<LogChoiceItem> items, final int selectedIndex, final Function1<Integer, Unit> onSelected) {
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, dpToPx(2), 0, dpToPx(2));
        // Search input whose hint asks for an app name or package name.
        TextView search = UiUtils.createInputField$default(context, "筛选应用名或包名", null, 0, 6, null);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String str;
                if (charSequence != null) {
                    str = charSequence.toString();
                } else {
                    str = null;
                }
                if (str == null) {
                    str = "";
                }
                AppListViews.filterAndRender(items, content, context, selectedIndex, onSelected, str);
            }
        });
        MaxWidthScrollView scrollView = new MaxWidthScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        // Mode 2 is OVER_SCROLL_NEVER, which turns off the overscroll glow.
        scrollView.setOverScrollMode(2);
        scrollView.addView(content);
        // The first render uses an empty query, so every item, including the first, is shown
        // before the user types.
        populateList(items, content, context, selectedIndex, onSelected, "");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(1);
        root.addView(search, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dpToPx(12);
        root.addView(scrollView, params);
        return root;
    }

    /**
     * Entry point for the text watcher; it passes all arguments straight to populateList.
     */
    public static final void filterAndRender(final List<LogChoiceItem> list, final LinearLayout content, final Context context, final int i, final Function1<Integer, Unit> onSelected, final String query) {
        populateList(list, content, context, i, onSelected, query);
    }

    /**
     * Filters, then clears content, then adds one row per visible item. Each row's click hands
     * back the item's index in items. For example, with items [All, Chrome, Maps] and the query
     * "ma", only Maps is shown. It is the first row, so it has no top margin, and tapping it calls
     * onSelected(2).
     */
    public static final void populateList(final List<LogChoiceItem> items, final LinearLayout content, final Context context, final int selectedIndex, final Function1<Integer, Unit> onSelected, final String query) {
        boolean z2;
        // Trimming makes a whitespace-only query count as no filter, so all items are shown.
        String query2 = StringsKt.trim(query).toString();
        Iterable indexedItems = CollectionsKt.withIndex(items);
        List<IndexedValue> visible = new ArrayList<>();
        Iterator it = indexedItems.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object element = it.next();
            IndexedValue indexedValue = (IndexedValue) element;
            int index = indexedValue.component1();
            LogChoiceItem item = (LogChoiceItem) indexedValue.component2();
            // While filtering, the first entry is hidden and the rest must match the query.
            if (!StringsKt.isBlank(query2)) {
                // The match is case-insensitive (third argument true) against getSearchText, so
                // "CHR" matches "chrome".
                if (index <= 0 || !StringsKt.contains(item.getSearchText(), query2, true)) {
                    z2 = false;
                } else {
                    z2 = true;
                }
                if (!z2) {
                    continue;
                }
            }
            visible.add(indexedValue);
        }
        // Old rows are removed only after the new visible set is known, so the container is always
        // fully replaced.
        content.removeAllViews();
        if (visible.isEmpty()) {
            content.addView(createEmptyView(context));
            return;
        }
        int rowIndex = 0;
        for (Object element : visible) {
            int nextRowIndex = rowIndex + 1;
            // The counter goes negative only if it wraps past Integer.MAX_VALUE;
            // throwIndexOverflow then raises an ArithmeticException instead of producing a wrong
            // index.
            if (rowIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            final IndexedValue indexed = (IndexedValue) element;
            // The comparison uses the full-list index, so the selected item stays highlighted when
            // filtering moves it to a different row position.
            boolean selected = indexed.getIndex() == selectedIndex;
            LogChoiceItem item2 = (LogChoiceItem) indexed.getValue();
            Function0<Unit> function0 = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    onSelected.invoke(indexed.getIndex());
                    return Unit.INSTANCE;
                }
            };
            View row = createAppRow(context, item2, selected, function0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            // Adds an 8dp gap above every row except the first visible one, so the list does not
            // start with an empty gap.
            if (rowIndex > 0) {
                params.topMargin = dpToPx(8);
            }
            content.addView(row, params);
            rowIndex = nextRowIndex;
        }
    }

    /**
     * z marks the selected row. The layout is a 42dp icon, then a weighted text column holding the
     * title, an optional trailing chip and an optional subtitle. Clicks go through onRowClick to
     * click.
     */
    public static final View createAppRow(final Context context, final LogChoiceItem item, final boolean z, final Function0<Unit> click) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setGravity(16);
        row.setMinimumHeight(dpToPx(62));
        row.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
        // The ripple background is built with the selection flag. setSelected also sets the view's
        // selected state, which state-list drawables react to.
        row.setBackground(UiUtils.createThemedRipple(context, z));
        row.setSelected(z);
        row.setClickable(true);
        row.setFocusable(true);
        // Screen readers hear the title, plus a "selected" marker when z is true.
        row.setContentDescription(z ? item.getTitle() + "，已选择" : item.getTitle());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onRowClick(click, view);
            }
        });
        ImageView icon = createIcon(context, item);
        row.addView(icon, new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42)));
        LinearLayout text = new LinearLayout(row.getContext());
        text.setOrientation(1);
        LinearLayout titleRow = new LinearLayout(text.getContext());
        titleRow.setOrientation(0);
        titleRow.setGravity(16);
        TextView title = new TextView(titleRow.getContext());
        title.setText(item.getTitle());
        title.setTextColor(ContextCompat.getColor(title.getContext(), ColorRes.colorTextPrimary));
        title.setTextSize(14.5f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setIncludeFontPadding(false);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the title take only the space left over. The trailing chip
        // keeps its full width, and a long title is cut with an ellipsis.
        titleRow.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // The trailing chip is added only for non-blank text. It is 28dp high, at least 52dp wide,
        // and sits 8dp after the title.
        if (!StringsKt.isBlank(item.getTrailingText())) {
            TextView trailing = new TextView(titleRow.getContext());
            trailing.setText(item.getTrailingText());
            trailing.setTextColor(ContextCompat.getColor(trailing.getContext(), ColorRes.colorTextMuted));
            trailing.setTextSize(12.0f);
            trailing.setTypeface(Typeface.DEFAULT_BOLD);
            trailing.setIncludeFontPadding(false);
            trailing.setMaxLines(1);
            trailing.setGravity(17);
            trailing.setMinWidth(dpToPx(52));
            trailing.setPadding(dpToPx(8), 0, dpToPx(8), 0);
            trailing.setBackground(ContextCompat.getDrawable(trailing.getContext(), DrawableRes.chipBackground));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, dpToPx(28));
            params.setMarginStart(dpToPx(8));
            titleRow.addView(trailing, params);
        }
        text.addView(titleRow, new LinearLayout.LayoutParams(-1, -2));
        // The subtitle appears only when it is not blank. It sits 5dp below the title row and is
        // held to one ellipsized line.
        if (!StringsKt.isBlank(item.getSubtitle())) {
            TextView subtitle2 = new TextView(text.getContext());
            subtitle2.setText(item.getSubtitle());
            subtitle2.setTextColor(ContextCompat.getColor(subtitle2.getContext(), ColorRes.colorTextSecondary));
            subtitle2.setTextSize(12.0f);
            subtitle2.setIncludeFontPadding(false);
            subtitle2.setMaxLines(1);
            subtitle2.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -2);
            params2.topMargin = dpToPx(5);
            text.addView(subtitle2, params2);
        }
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        params3.setMarginStart(dpToPx(12));
        row.addView(text, params3);
        return row;
    }

    /**
     * The clicked view is not used; this only runs the row's action.
     */
    public static final void onRowClick(final Function0<Unit> actionCallback, final View view) {
        actionCallback.invoke();
    }

    /**
     * Adds one chip row per item to a card layout and puts a divider between neighbouring rows.
     * The index < lastIndex check leaves out a divider after the last row. An empty list gives an
     * empty card. MaxHeightScrollView limits the card's visible height, and anything taller
     * scrolls.
     */
    public static final View createChipList(final Context context, final List<LogChoiceItem> items, final int selectedIndex, final Function1<Integer, Unit> onSelected) {
        MaxHeightScrollView scrollView = new MaxHeightScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(2);
        ViewGroup content = UiUtils.createCardLayout(context);
        int index = 0;
        for (Object element : items) {
            int index2 = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            final LogChoiceItem item = (LogChoiceItem) element;
            final boolean selected = index == selectedIndex;
            // A final copy of the loop index is captured by the anonymous Function0, so each row
            // reports its own position.
            final int position = index;
            content.addView(createChipRow(context, item, selected, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    onSelected.invoke(position);
                    return Unit.INSTANCE;
                }
            }));
            if (index < CollectionsKt.getLastIndex(items)) {
                content.addView(UiUtils.createDivider(context));
            }
            index = index2;
        }
        scrollView.addView(content);
        return scrollView;
    }

    public static final View createChipRow(final Context context, final LogChoiceItem item, final boolean z, final Function0<Unit> click) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setGravity(16);
        // The minimum height is 60dp for a title-only row and 72dp when a subtitle adds a second
        // line.
        row.setMinimumHeight(dpToPx(StringsKt.isBlank(item.getSubtitle()) ? 60 : 72));
        row.setPadding(dpToPx(14), dpToPx(8), dpToPx(12), dpToPx(8));
        row.setBackground(UiUtils.createDefaultRipple(context));
        row.setClickable(true);
        row.setFocusable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onChipClick(click, view);
            }
        });
        // A non-blank badge replaces the icon. The badge is 42x26dp with a 10dp gap; the icon is
        // 40x40dp with a 12dp gap.
        if (!StringsKt.isBlank(item.getBadge())) {
            TextView badgeView = createBadge(context, item);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(26));
            params.setMarginEnd(dpToPx(10));
            row.addView(badgeView, params);
        } else {
            ImageView icon = createIcon(context, item);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
            params2.setMarginEnd(dpToPx(12));
            row.addView(icon, params2);
        }
        LinearLayout text = new LinearLayout(row.getContext());
        text.setOrientation(1);
        text.setGravity(16);
        TextView title = new TextView(text.getContext());
        title.setText(item.getTitle());
        title.setTextColor(ContextCompat.getColor(title.getContext(), ColorRes.colorTextPrimary));
        title.setTextSize(15.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setIncludeFontPadding(false);
        title.setMaxLines(1);
        text.addView(title);
        if (!StringsKt.isBlank(item.getSubtitle())) {
            TextView subtitle = new TextView(text.getContext());
            subtitle.setText(item.getSubtitle());
            subtitle.setTextColor(ContextCompat.getColor(subtitle.getContext(), ColorRes.colorTextSecondary));
            subtitle.setTextSize(12.5f);
            subtitle.setIncludeFontPadding(false);
            // The subtitle may wrap to two lines and, unlike in createAppRow, is not ellipsized.
            subtitle.setMaxLines(2);
            subtitle.setPadding(0, dpToPx(3), 0, 0);
            text.addView(subtitle);
        }
        row.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // The check column is always added, even when empty, so titles line up across selected and
        // unselected rows. An unselected row gets an empty mark and a null content description.
        TextView check = new TextView(row.getContext());
        check.setText(z ? "✓" : "");
        check.setTextColor(ContextCompat.getColor(check.getContext(), ColorRes.colorAccent));
        check.setTextSize(19.0f);
        check.setTypeface(Typeface.DEFAULT_BOLD);
        check.setGravity(17);
        check.setIncludeFontPadding(false);
        check.setContentDescription(z ? "已选择" : null);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(dpToPx(36), dpToPx(40));
        params3.setMarginStart(dpToPx(6));
        row.addView(check, params3);
        return row;
    }

    public static final void onChipClick(final Function0<Unit> actionCallback, final View view) {
        actionCallback.invoke();
    }
}
