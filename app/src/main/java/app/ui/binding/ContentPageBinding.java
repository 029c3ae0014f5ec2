/*
 * Holds typed references to a page layout's root and twenty-one child views, so callers reach
 * children through fields instead of repeated lookups. inflate builds the layout from its
 * resource, optionally attaches it to a parent, and hands the result to bind. bind looks up each
 * child by ID in a fixed order, casts it to its expected widget type, and passes everything with
 * the root to the constructor. The first missing child stops construction with an exception that
 * names its resource ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.shape.ShapeButton;
import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;

import androidx.viewbinding.ViewBindings;

/**
 * bind builds instances once every lookup has succeeded, and the public constructor also accepts
 * views a caller already holds; all fields are public and final, so callers read views directly
 * but cannot reassign them.
 */
public final class ContentPageBinding {
    @NonNull
    public final ShapeButton actionButton;
    @NonNull
    public final ShapeFrameLayout bottomFrame;
    @NonNull
    public final TextView counterText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final ShapeLinearLayout firstShapeRow;
    @NonNull
    public final ShapeLinearLayout secondShapeRow;
    @NonNull
    public final ShapeFrameLayout leftFrame;
    @NonNull
    public final LinearLayout contentRow;
    @NonNull
    public final ShapeFrameLayout midFrame;
    @NonNull
    public final NestedScrollView scrollContainer;
    @NonNull
    public final ShapeFrameLayout extraFrame;
    @NonNull
    public final RecyclerView recyclerList;
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final ShapeFrameLayout rightFrame;
    @NonNull
    public final ShapeFrameLayout topFrame;
    @NonNull
    public final EditText searchInput;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView titleText;

    /**
     * Parameters follow bind's lookup order, not the field declaration order. Several share a
     * type, such as seven TextViews and six ShapeFrameLayouts, so swapping two of the same type
     * compiles and silently mislabels views.
     */
    public ContentPageBinding(
            @NonNull LinearLayout rootView,
            @NonNull ShapeFrameLayout topFrame,
            @NonNull ShapeFrameLayout midFrame,
            @NonNull ShapeFrameLayout bottomFrame,
            @NonNull ShapeButton actionButton,
            @NonNull ShapeFrameLayout extraFrame,
            @NonNull EditText searchInput,
            @NonNull LinearLayout headerLayout,
            @NonNull ShapeLinearLayout firstShapeRow,
            @NonNull ShapeLinearLayout secondShapeRow,
            @NonNull LinearLayout contentRow,
            @NonNull NestedScrollView scrollContainer,
            @NonNull ShapeFrameLayout leftFrame,
            @NonNull ShapeFrameLayout rightFrame,
            @NonNull RecyclerView recyclerList,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull TextView detailText,
            @NonNull TextView statusText,
            @NonNull TextView footerText,
            @NonNull TextView hintText,
            @NonNull TextView counterText
    ) {
        // Nothing is null-checked here, since the @NonNull annotations are lint hints only; the
        // explicit checks in bind are what keep these fields non-null.
        this.root = rootView;
        this.topFrame = topFrame;
        this.midFrame = midFrame;
        this.bottomFrame = bottomFrame;
        this.actionButton = actionButton;
        this.extraFrame = extraFrame;
        this.searchInput = searchInput;
        this.headerLayout = headerLayout;
        this.firstShapeRow = firstShapeRow;
        this.secondShapeRow = secondShapeRow;
        this.contentRow = contentRow;
        this.scrollContainer = scrollContainer;
        this.leftFrame = leftFrame;
        this.rightFrame = rightFrame;
        this.recyclerList = recyclerList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.statusText = statusText;
        this.footerText = footerText;
        this.hintText = hintText;
        this.counterText = counterText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContentPageBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater derives no container layout params for the root, and the
        // caller must add the returned root to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentPageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is passed as false even when attaching, because with true the inflater
        // returns the parent instead of the inflated root, and bind needs the layout's own root; a
        // non-null parent still supplies layout params.
        View root = inflater.inflate(t3.LayoutRes.page, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so if a child turns out to be missing the view
            // is already in the parent when bind throws; parent must be non-null whenever
            // attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentPageBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its ID.
        int id;
        // The labeled block acts as a shared failure exit, with the return at its end as the only
        // normal way out. For example, if midFrame is absent, the topFrame lookup succeeds, id
        // becomes midFrame's ID, the break skips the remaining nineteen lookups, and the throw
        // reports that ID.
        missingId: {
        id = t3.IdRes.topFrame;
        // A null result means no match was found. If a view with this ID exists but is another
        // widget type, the cast throws ClassCastException, which never reaches the missing-ID
        // message.
        ShapeFrameLayout topFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (topFrame == null) break missingId;

        id = t3.IdRes.midFrame;
        ShapeFrameLayout midFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (midFrame == null) break missingId;

        id = t3.IdRes.bottomFrame;
        ShapeFrameLayout bottomFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (bottomFrame == null) break missingId;

        id = t3.IdRes.actionButton;
        ShapeButton actionButton = (ShapeButton) ViewBindings.findChildViewById(rootView, id);
        if (actionButton == null) break missingId;

        id = t3.IdRes.extraFrame;
        ShapeFrameLayout extraFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (extraFrame == null) break missingId;

        id = t3.IdRes.searchInput;
        EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (searchInput == null) break missingId;

        id = t3.IdRes.headerLayout;
        LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (headerLayout == null) break missingId;

        id = t3.IdRes.firstShapeRow;
        ShapeLinearLayout firstShapeRow = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (firstShapeRow == null) break missingId;

        id = t3.IdRes.secondShapeRow;
        ShapeLinearLayout secondShapeRow = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (secondShapeRow == null) break missingId;

        id = t3.IdRes.contentRow;
        LinearLayout contentRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (contentRow == null) break missingId;

        id = t3.IdRes.scrollContainer;
        NestedScrollView scrollContainer = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
        if (scrollContainer == null) break missingId;

        id = t3.IdRes.leftFrame;
        ShapeFrameLayout leftFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (leftFrame == null) break missingId;

        id = t3.IdRes.rightFrame;
        ShapeFrameLayout rightFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (rightFrame == null) break missingId;

        id = t3.IdRes.recyclerList;
        RecyclerView recyclerList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerList == null) break missingId;

        id = t3.IdRes.titleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) break missingId;

        id = t3.IdRes.subtitleText;
        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (subtitleText == null) break missingId;

        id = t3.IdRes.detailText;
        TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (detailText == null) break missingId;

        id = t3.IdRes.statusText;
        TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (statusText == null) break missingId;

        id = t3.IdRes.footerText;
        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (footerText == null) break missingId;

        id = t3.IdRes.hintText;
        TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (hintText == null) break missingId;

        id = t3.IdRes.counterText;
        TextView counterText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (counterText == null) break missingId;

        // This is reached only when all twenty-one lookups returned views. The root itself is cast
        // here, so a layout whose root is not a LinearLayout fails only after every child lookup
        // has run.
        return new ContentPageBinding((LinearLayout) rootView, topFrame, midFrame, bottomFrame,
                actionButton, extraFrame, searchInput, headerLayout, firstShapeRow,
                secondShapeRow, contentRow, scrollContainer, leftFrame, rightFrame, recyclerList,
                titleText, subtitleText, detailText, statusText, footerText, hintText, counterText);
        }
        // id holds the ID assigned just before the break. getResourceName turns it into its
        // package:type/name form, so the message names the layout entry rather than a bare
        // integer.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
