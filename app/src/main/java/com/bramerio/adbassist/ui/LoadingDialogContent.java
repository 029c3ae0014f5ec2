/*
 * Builds a progress dialog body entirely in code and switches it between three looks. The first is
 * a spinner with a title and message, the second a transfer view with file name, progress bar and
 * byte counts, and the third a finished view with a success or failure glyph. The constructor
 * assembles the tree once, with the progress block, the two-button row and the single action
 * button hidden. showMessage, showProgress and showResult each set the visibility of the header
 * and progress parts they use, so they can be called in any order, while showActions and
 * showActionButton attach the click callbacks. The two-button row survives message and progress
 * updates and is hidden only by showResult.
 */
package com.bramerio.adbassist.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import res.ColorRes;

import app.ui.UiUtils;

public final class LoadingDialogContent extends LinearLayout {
    public final TextView actionButton;
    public final TextView backgroundButton;
    public final LinearLayout buttonRow;
    public final TextView cancelButton;
    public final LinearLayout headerRow;
    /**
     * Holds the spinner and statusIcon stacked on each other; every show method leaves exactly one
     * of the two visible.
     */
    public final FrameLayout iconContainer;
    public final TextView messageView;
    public final TextView percentText;
    public final LinearLayout progressContainer;
    public final TextView progressText;
    public final ProgressBar spinner;
    public final ProgressBar progressBar;
    public final TextView statusIcon;
    public final LinearLayout progressRow;
    public final TextView titleView;
    public final TextView fileNameView;

    public LoadingDialogContent(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.headerRow = new LinearLayout(context);
        this.titleView = new TextView(context);
        this.fileNameView = new TextView(context);
        this.messageView = new TextView(context);
        this.progressText = new TextView(context);
        this.percentText = new TextView(context);
        this.iconContainer = new FrameLayout(context);
        this.spinner = new ProgressBar(context);
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        this.statusIcon = new TextView(context);
        this.progressContainer = new LinearLayout(context);
        this.progressRow = new LinearLayout(context);
        this.buttonRow = new LinearLayout(context);
        this.backgroundButton = new TextView(context);
        this.cancelButton = new TextView(context);
        this.actionButton = new TextView(context);
        // Orientation 1 is vertical, so the children stack in the order they are added below:
        // header, progress block, button row, then action button.
        setOrientation(1);
        setPadding(UiUtils.dpToPx(2, context), UiUtils.dpToPx(4, context), UiUtils.dpToPx(2, context), UiUtils.dpToPx(2, context));
        this.headerRow.setOrientation(0);
        this.headerRow.setGravity(16);
        this.headerRow.setBackground(UiUtils.createRoundedBackground(UiUtils.getColor(context, ColorRes.header_background), UiUtils.dpToPx(10, context)));
        this.headerRow.setPadding(UiUtils.dpToPx(12, context), UiUtils.dpToPx(12, context), UiUtils.dpToPx(12, context), UiUtils.dpToPx(12, context));
        this.iconContainer.setBackground(UiUtils.createRoundedBackground(UiUtils.getColor(context, ColorRes.success_background), UiUtils.dpToPx(10, context)));
        this.spinner.setIndeterminate(true);
        this.spinner.setIndeterminateTintList(ColorStateList.valueOf(UiUtils.getColor(context, ColorRes.primary_color)));
        // The 22 dp spinner is centred (gravity 17) inside the 44 dp square icon box that is added
        // to the header further down.
        this.iconContainer.addView(this.spinner, new FrameLayout.LayoutParams(UiUtils.dpToPx(22, context), UiUtils.dpToPx(22, context), 17));
        this.statusIcon.setTextColor(UiUtils.getColor(context, ColorRes.primary_color));
        this.statusIcon.setTextSize(18.0f);
        this.statusIcon.setTypeface(Typeface.DEFAULT_BOLD);
        this.statusIcon.setGravity(17);
        this.statusIcon.setVisibility(8);
        // -1, -1 is MATCH_PARENT, so the glyph fills the box and its centre gravity places it in
        // the middle. It starts GONE (8) because a fresh dialog shows the spinner.
        this.iconContainer.addView(this.statusIcon, -1, -1);
        this.headerRow.addView(this.iconContainer, new LayoutParams(UiUtils.dpToPx(44, context), UiUtils.dpToPx(44, context)));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(16);
        this.titleView.setTextColor(UiUtils.getColor(context, ColorRes.text_primary));
        this.titleView.setTextSize(16.0f);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.titleView.setIncludeFontPadding(false);
        this.titleView.setGravity(8388611);
        this.titleView.setMaxLines(1);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(this.titleView, new LayoutParams(-1, -2));
        this.messageView.setTextColor(UiUtils.getColor(context, ColorRes.text_secondary));
        this.messageView.setTextSize(13.0f);
        this.messageView.setIncludeFontPadding(false);
        this.messageView.setGravity(8388611);
        // The message defaults to one ellipsized line. showResult later widens it to eight
        // selectable lines, which is why showMessage and showProgress set these properties again.
        this.messageView.setMaxLines(1);
        this.messageView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        layoutParams.topMargin = UiUtils.dpToPx(4, context);
        linearLayout.addView(this.messageView, layoutParams);
        // Width 0 with weight 1 gives the text column all the header width left after the icon and
        // the 12 dp gap, so a long title is ellipsized instead of squeezing the icon.
        LayoutParams layoutParams2 = new LayoutParams(0, -2, 1.0f);
        layoutParams2.setMarginStart(UiUtils.dpToPx(12, context));
        this.headerRow.addView(linearLayout, layoutParams2);
        addView(this.headerRow, new LayoutParams(-1, -2));
        this.progressContainer.setOrientation(1);
        // The progress block stays GONE until showProgress, and showMessage and showResult hide it
        // again.
        this.progressContainer.setVisibility(8);
        this.progressContainer.setBackground(UiUtils.createRoundedBackground(UiUtils.getColor(context, ColorRes.neutral_background), UiUtils.dpToPx(9, context)));
        this.progressContainer.setPadding(UiUtils.dpToPx(12, context), UiUtils.dpToPx(11, context), UiUtils.dpToPx(12, context), UiUtils.dpToPx(10, context));
        this.fileNameView.setTextColor(UiUtils.getColor(context, ColorRes.file_name_text));
        this.fileNameView.setTextSize(13.5f);
        this.fileNameView.setIncludeFontPadding(false);
        this.fileNameView.setGravity(8388611);
        this.fileNameView.setMaxLines(1);
        // Middle ellipsis keeps both the start and the end of a long file name visible, including
        // its extension.
        this.fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.progressContainer.addView(this.fileNameView, new LayoutParams(-1, -2));
        // Max 100 lets setProgress take the percent computed in showProgress directly. The bar
        // starts indeterminate until a total size is known.
        this.progressBar.setMax(100);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setProgressTintList(ColorStateList.valueOf(UiUtils.getColor(context, ColorRes.primary_color)));
        this.progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(UiUtils.getColor(context, ColorRes.progress_track)));
        LayoutParams layoutParams3 = new LayoutParams(-1, UiUtils.dpToPx(4, context));
        layoutParams3.topMargin = UiUtils.dpToPx(10, context);
        this.progressContainer.addView(this.progressBar, layoutParams3);
        this.progressRow.setOrientation(0);
        this.progressRow.setGravity(16);
        this.progressText.setTextColor(UiUtils.getColor(context, ColorRes.text_secondary));
        this.progressText.setTextSize(12.0f);
        this.progressText.setIncludeFontPadding(false);
        this.progressText.setGravity(8388611);
        // Weight 1 lets the byte text take the spare width, which pushes the wrapped percent text
        // to the right end of the row.
        this.progressRow.addView(this.progressText, new LayoutParams(0, -2, 1.0f));
        this.percentText.setTextColor(UiUtils.getColor(context, ColorRes.primary_color));
        this.percentText.setTextSize(12.0f);
        this.percentText.setTypeface(Typeface.DEFAULT_BOLD);
        this.percentText.setIncludeFontPadding(false);
        this.percentText.setGravity(8388613);
        this.progressRow.addView(this.percentText, new LayoutParams(-2, -2));
        LayoutParams layoutParams4 = new LayoutParams(-1, -2);
        layoutParams4.topMargin = UiUtils.dpToPx(8, context);
        this.progressContainer.addView(this.progressRow, layoutParams4);
        LayoutParams layoutParams5 = new LayoutParams(-1, -2);
        layoutParams5.topMargin = UiUtils.dpToPx(10, context);
        addView(this.progressContainer, layoutParams5);
        this.buttonRow.setOrientation(0);
        this.buttonRow.setGravity(16);
        // The row is hidden until showActions. Both buttons get width 0 and weight 1, so they
        // split the row equally, with an 8 dp gap before cancel.
        this.buttonRow.setVisibility(8);
        styleButton(this.backgroundButton, context, ColorRes.neutral_background, ColorRes.primary_color);
        this.buttonRow.addView(this.backgroundButton, new LayoutParams(0, UiUtils.dpToPx(44, context), 1.0f));
        styleButton(this.cancelButton, context, ColorRes.danger_background, ColorRes.danger_color);
        LayoutParams layoutParams6 = new LayoutParams(0, UiUtils.dpToPx(44, context), 1.0f);
        layoutParams6.setMarginStart(UiUtils.dpToPx(8, context));
        this.buttonRow.addView(this.cancelButton, layoutParams6);
        LayoutParams layoutParams7 = new LayoutParams(-1, UiUtils.dpToPx(44, context));
        layoutParams7.topMargin = UiUtils.dpToPx(16, context);
        addView(this.buttonRow, layoutParams7);
        styleButton(this.actionButton, context, ColorRes.neutral_background, ColorRes.primary_color);
        // Hidden until showResult or showActionButton shows it; it sits under the button row at
        // full width.
        this.actionButton.setVisibility(8);
        LayoutParams layoutParams8 = new LayoutParams(-1, UiUtils.dpToPx(44, context));
        layoutParams8.topMargin = UiUtils.dpToPx(16, context);
        addView(this.actionButton, layoutParams8);
    }

    public final void styleButton(TextView textView, Context context, int backgroundColorRes, int textColorRes) {
        textView.setGravity(17);
        textView.setIncludeFontPadding(false);
        textView.setTextSize(13.5f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(UiUtils.getColor(context, textColorRes));
        // The ripple has no mask layer, so it is clipped to the rounded 9 dp background it draws
        // over.
        textView.setBackground(new RippleDrawable(ColorStateList.valueOf(UiUtils.getColor(context, ColorRes.ripple_color)), UiUtils.createRoundedBackground(UiUtils.getColor(context, backgroundColorRes), UiUtils.dpToPx(9, context)), null));
        textView.setMinHeight(UiUtils.dpToPx(44, context));
    }

    public final void showMessage(String title, String message) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        this.titleView.setText(title);
        // Resets the message to one line, not selectable, because an earlier showResult may have
        // switched it to multi-line selectable text.
        this.messageView.setMaxLines(1);
        this.messageView.setEllipsize(TextUtils.TruncateAt.END);
        this.messageView.setTextIsSelectable(false);
        this.messageView.setVerticalScrollBarEnabled(false);
        this.messageView.setText(message);
        // A blank message, whether empty or only spaces, hides the line so the title stands alone.
        this.messageView.setVisibility(StringsKt.isBlank(message) ? 8 : 0);
        this.fileNameView.setVisibility(8);
        this.statusIcon.setVisibility(8);
        this.iconContainer.setVisibility(0);
        this.spinner.setVisibility(0);
        // Restores the success background, since a failed showResult may have left the danger
        // colour. The button row is not touched, so buttons from showActions stay visible.
        this.iconContainer.setBackground(UiUtils.createRoundedBackground(UiUtils.getColor(getContext(), ColorRes.success_background), UiUtils.dpToPx(10, getContext())));
        this.progressContainer.setVisibility(8);
        this.actionButton.setVisibility(8);
    }

    public final void showProgress(String title, String fileName, String phase, long processedBytes, long totalBytes) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(phase, "phase");
        this.titleView.setText(title);
        this.fileNameView.setText(fileName);
        // A blank file name hides only its own line; the rest of the progress block still shows.
        this.fileNameView.setVisibility(StringsKt.isBlank(fileName) ? 8 : 0);
        this.messageView.setMaxLines(1);
        this.messageView.setEllipsize(TextUtils.TruncateAt.END);
        this.messageView.setTextIsSelectable(false);
        this.messageView.setVerticalScrollBarEnabled(false);
        this.messageView.setText(phase);
        this.messageView.setVisibility(0);
        this.statusIcon.setVisibility(8);
        this.iconContainer.setVisibility(0);
        this.spinner.setVisibility(0);
        this.iconContainer.setBackground(UiUtils.createRoundedBackground(UiUtils.getColor(getContext(), ColorRes.success_background), UiUtils.dpToPx(10, getContext())));
        this.progressContainer.setVisibility(0);
        // A total of zero or less means the size is unknown, so the bar animates without a value
        // and the percent branch is skipped, which also avoids dividing by zero.
        this.progressBar.setIndeterminate(totalBytes <= 0);
        if (totalBytes > 0) {
            // Negative processed counts are treated as zero and the result is clamped to 0..100.
            // For example, 512 of 2048 gives 512*100/2048 = 25, and 3000 of 2048 gives 146, which
            // is shown as 100.
            int percent = (int) RangesKt.coerceIn((RangesKt.coerceAtLeast(processedBytes, 0L) * 100) / totalBytes, 0L, 100L);
            this.progressBar.setProgress(percent);
            // The byte text uses the unclamped processed count; only the percent is limited.
            this.progressText.setText(UiUtils.formatSize(processedBytes) + " / " + UiUtils.formatSize(totalBytes));
            this.percentText.setText(percent + "%");
        } else {
            // With an unknown total, the row shows just the processed amount and puts a
            // total-unknown label in the percent slot.
            this.progressText.setText("已处理 " + UiUtils.formatSize(processedBytes));
            this.percentText.setText("总大小未知");
        }
        this.actionButton.setVisibility(8);
    }

    public final void showResult(String title, String message, boolean success) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        this.titleView.setText(title);
        this.fileNameView.setVisibility(8);
        // Results can be long, so the message shows up to 8 lines without ellipsis and is
        // selectable, for example so an error can be copied.
        this.messageView.setMaxLines(8);
        this.messageView.setEllipsize(null);
        this.messageView.setTextIsSelectable(true);
        this.messageView.setVerticalScrollBarEnabled(true);
        this.messageView.setText(message);
        this.messageView.setVisibility(StringsKt.isBlank(message) ? 8 : 0);
        this.progressContainer.setVisibility(8);
        // On failure the icon background and glyph colour switch to the danger colours, and the
        // glyph becomes ! instead of ✓.
        this.iconContainer.setBackground(UiUtils.createRoundedBackground(UiUtils.getColor(getContext(), success ? ColorRes.success_background : ColorRes.danger_background), UiUtils.dpToPx(10, getContext())));
        this.spinner.setVisibility(8);
        this.statusIcon.setVisibility(0);
        this.statusIcon.setText(success ? "✓" : "!");
        this.statusIcon.setTextColor(UiUtils.getColor(getContext(), success ? ColorRes.primary_color : ColorRes.danger_color));
        // The task buttons are hidden once the work is done. The action button appears with the
        // label and listener last set by showActionButton.
        this.buttonRow.setVisibility(8);
        this.actionButton.setVisibility(0);
    }

    public final void showActions(final Function0 onBackground, final Function0 onCancel) {
        Intrinsics.checkNotNullParameter(onBackground, "onBackground");
        Intrinsics.checkNotNullParameter(onCancel, "onCancel");
        this.backgroundButton.setText("后台运行");
        // Each click calls the given function. Calling showActions again replaces both listeners
        // and labels.
        this.backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                onBackground.invoke();
            }
        });
        this.cancelButton.setText("取消任务");
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                onCancel.invoke();
            }
        });
        this.buttonRow.setVisibility(0);
        // Cancel is always made visible again here, undoing an earlier
        // setCancellationAvailable(false).
        setCancellationAvailable(true);
    }

    public final void setCancellationAvailable(boolean available) {
        // GONE rather than invisible: with cancel removed, the background button is the only
        // weighted child left and fills the whole row.
        this.cancelButton.setVisibility(available ? 0 : 8);
    }

    public final void showActionButton(String label, final Function0 listener) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.actionButton.setText(label);
        // Replaces any earlier listener, and the button is shown at once, even before showResult.
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                listener.invoke();
            }
        });
        this.actionButton.setVisibility(0);
    }
}
