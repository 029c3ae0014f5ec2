/*
 * Holds typed references to a panel layout's root and thirty-seven children, one of which is a
 * nested FormBinding rather than a plain view. inflate builds the layout from its resource and
 * passes the root to bind. bind looks up each child by ID in a fixed order, casts it, and hands
 * the item bar's subtree to FormBinding.bind. The constructor receives the results positionally
 * and stores them in public final fields, and construction stops at the first missing child with
 * an exception naming that child's resource ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;
import com.allen.library.shape.ShapeTextView;

import androidx.viewbinding.ViewBindings;

/**
 * Field declaration order differs from the constructor's parameter order, which follows bind's
 * lookup order. When adding a view, the field, the parameter, the assignment, the lookup and the
 * constructor call in bind all need matching positions.
 */
public final class PanelBinding {
    @NonNull
    public final ImageView iconA;
    @NonNull
    public final EditText editInput;
    @NonNull
    public final ShapeTextView shapeLabel;
    /**
     * This is a nested binding, not a view. Its root is the view found under the itemBar ID, and
     * its own child references come from FormBinding.bind.
     */
    @NonNull
    public final FormBinding itemBar;
    @NonNull
    public final RecyclerView recyclerList;
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final ShapeLinearLayout shapeRowA;
    @NonNull
    public final ShapeLinearLayout shapeRowB;
    @NonNull
    public final FrameLayout frameBody;
    @NonNull
    public final ShapeLinearLayout shapeRowC;
    @NonNull
    public final LinearLayout rowA;
    @NonNull
    public final LinearLayout rowB;
    @NonNull
    public final NestedScrollView scrollContainer;
    @NonNull
    public final FrameLayout frameSide;
    @NonNull
    public final ShapeFrameLayout shapeFrameTop;
    @NonNull
    public final ImageView iconB;
    @NonNull
    public final ImageView iconC;
    @NonNull
    public final ImageView iconD;
    @NonNull
    public final FrameLayout frameExtra;
    @NonNull
    public final ShapeLinearLayout shapeRowD;
    @NonNull
    public final LinearLayout rowC;
    @NonNull
    public final LinearLayout rowD;
    @NonNull
    public final ShapeLinearLayout shapeRowE;
    @NonNull
    public final ShapeLinearLayout shapeRowF;
    @NonNull
    public final ShapeFrameLayout shapeFrameA;
    @NonNull
    public final ShapeFrameLayout shapeFrameB;
    @NonNull
    public final ShapeFrameLayout shapeFrameC;
    @NonNull
    public final TextView textA;
    @NonNull
    public final TextView textB;
    @NonNull
    public final TextView textC;
    @NonNull
    public final TextView textD;
    @NonNull
    public final TextView textE;
    @NonNull
    public final TextView textF;
    @NonNull
    public final TextView textG;
    @NonNull
    public final TextView textH;
    @NonNull
    public final ShapeFrameLayout frame;
    @NonNull
    public final ShapeLinearLayout shapeRowG;
    @NonNull
    public final ShapeLinearLayout shapeRowH;

    /**
     * These are thirty-eight positional parameters with many repeated types: eight
     * ShapeLinearLayouts, eight TextViews, five ShapeFrameLayouts and four ImageViews. Swapping
     * two of the same type still compiles, so keep this order aligned with the call at the end of
     * bind.
     */
    public PanelBinding(
            @NonNull LinearLayout rootView,
            @NonNull ShapeFrameLayout frame,
            @NonNull ShapeLinearLayout shapeRowA,
            @NonNull ShapeLinearLayout shapeRowB,
            @NonNull FrameLayout frameBody,
            @NonNull EditText editInput,
            @NonNull ShapeLinearLayout shapeRowC,
            @NonNull LinearLayout rowA,
            @NonNull LinearLayout rowB,
            @NonNull NestedScrollView scrollContainer,
            @NonNull FrameLayout frameSide,
            @NonNull ShapeFrameLayout shapeFrameTop,
            @NonNull ImageView iconA,
            @NonNull ImageView iconB,
            @NonNull ImageView iconC,
            @NonNull ImageView iconD,
            @NonNull FrameLayout frameExtra,
            @NonNull ShapeLinearLayout shapeRowD,
            @NonNull LinearLayout rowC,
            @NonNull LinearLayout rowD,
            @NonNull FormBinding itemBar,
            @NonNull RecyclerView recyclerList,
            @NonNull ShapeLinearLayout shapeRowE,
            @NonNull ShapeLinearLayout shapeRowF,
            @NonNull ShapeFrameLayout shapeFrameA,
            @NonNull ShapeFrameLayout shapeFrameB,
            @NonNull ShapeFrameLayout shapeFrameC,
            @NonNull TextView textA,
            @NonNull TextView textB,
            @NonNull TextView textC,
            @NonNull ShapeTextView shapeLabel,
            @NonNull TextView textD,
            @NonNull TextView textE,
            @NonNull TextView textF,
            @NonNull ShapeLinearLayout shapeRowG,
            @NonNull TextView textG,
            @NonNull TextView textH,
            @NonNull ShapeLinearLayout shapeRowH
    ) {
        // This only stores references and performs no checks, so the fields are non-null only as
        // long as callers pass real views, which bind ensures for its own call.
        this.root = rootView;
        this.frame = frame;
        this.shapeRowA = shapeRowA;
        this.shapeRowB = shapeRowB;
        this.frameBody = frameBody;
        this.editInput = editInput;
        this.shapeRowC = shapeRowC;
        this.rowA = rowA;
        this.rowB = rowB;
        this.scrollContainer = scrollContainer;
        this.frameSide = frameSide;
        this.shapeFrameTop = shapeFrameTop;
        this.iconA = iconA;
        this.iconB = iconB;
        this.iconC = iconC;
        this.iconD = iconD;
        this.frameExtra = frameExtra;
        this.shapeRowD = shapeRowD;
        this.rowC = rowC;
        this.rowD = rowD;
        this.itemBar = itemBar;
        this.recyclerList = recyclerList;
        this.shapeRowE = shapeRowE;
        this.shapeRowF = shapeRowF;
        this.shapeFrameA = shapeFrameA;
        this.shapeFrameB = shapeFrameB;
        this.shapeFrameC = shapeFrameC;
        this.textA = textA;
        this.textB = textB;
        this.textC = textC;
        this.shapeLabel = shapeLabel;
        this.textD = textD;
        this.textE = textE;
        this.textF = textF;
        this.shapeRowG = shapeRowG;
        this.textG = textG;
        this.textH = textH;
        this.shapeRowH = shapeRowH;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PanelBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no container-derived layout params and is left
        // detached for the caller to add.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PanelBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is forced to false so the inflater returns the panel's own root rather than
        // the parent; when a parent is given, it still supplies layout params.
        View root = inflater.inflate(t3.LayoutRes.panel, parent, false);
        if (attachToParent) {
            // The attach happens by hand and before bind, so a bind failure leaves the view
            // already added; parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PanelBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its ID.
        int id;
        // Each failed lookup breaks to the throw below with id still set to the ID being searched.
        // For example, if rowB is missing, seven lookups have already succeeded, id holds rowB's
        // ID, and the remaining twenty-nine are skipped.
        missingId: {
        id = t3.IdRes.frame;
        // Only a null result reaches the missing-ID path. If a view with this ID exists but has
        // another type, the cast throws ClassCastException instead.
        ShapeFrameLayout frame = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (frame == null) break missingId;

        id = t3.IdRes.shapeRowA;
        ShapeLinearLayout shapeRowA = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeRowA == null) break missingId;

        id = t3.IdRes.shapeRowB;
        ShapeLinearLayout shapeRowB = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeRowB == null) break missingId;

        id = t3.IdRes.frameBody;
        FrameLayout frameBody = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (frameBody == null) break missingId;

        id = t3.IdRes.editInput;
        EditText editInput = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (editInput == null) break missingId;

        id = t3.IdRes.shapeRowC;
        ShapeLinearLayout shapeRowC = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeRowC == null) break missingId;

        id = t3.IdRes.rowA;
        LinearLayout rowA = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowA == null) break missingId;

        id = t3.IdRes.rowB;
        LinearLayout rowB = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowB == null) break missingId;

        // The resource ID here is panelScrollContainer, even though the local variable and the
        // field are named scrollContainer.
        id = t3.IdRes.panelScrollContainer;
        NestedScrollView scrollContainer = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
        if (scrollContainer == null) break missingId;

        id = t3.IdRes.frameSide;
        FrameLayout frameSide = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (frameSide == null) break missingId;

        id = t3.IdRes.shapeFrameTop;
        ShapeFrameLayout shapeFrameTop = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeFrameTop == null) break missingId;

        id = t3.IdRes.iconA;
        ImageView iconA = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconA == null) break missingId;

        id = t3.IdRes.iconB;
        ImageView iconB = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconB == null) break missingId;

        id = t3.IdRes.iconC;
        ImageView iconC = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconC == null) break missingId;

        id = t3.IdRes.iconD;
        ImageView iconD = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconD == null) break missingId;

        id = t3.IdRes.frameExtra;
        FrameLayout frameExtra = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (frameExtra == null) break missingId;

        id = t3.IdRes.shapeRowD;
        ShapeLinearLayout shapeRowD = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeRowD == null) break missingId;

        id = t3.IdRes.rowC;
        LinearLayout rowC = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowC == null) break missingId;

        id = t3.IdRes.rowD;
        LinearLayout rowD = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowD == null) break missingId;

        id = t3.IdRes.itemBar;
        // This view is kept as a plain View with no cast, because this step only checks that it is
        // present; its typed children are resolved in the next step.
        View itemBarRoot = ViewBindings.findChildViewById(rootView, id);
        if (itemBarRoot == null) break missingId;
        // The nested bind receives itemBarRoot as its root. Anything it throws is not caught here,
        // so it leaves this method without the missing-ID message below.
        FormBinding itemBar = FormBinding.bind(itemBarRoot);

        // The resource ID here is panelRecyclerList, while the local variable and the field are
        // named recyclerList.
        id = t3.IdRes.panelRecyclerList;
        RecyclerView recyclerList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerList == null) break missingId;

        id = t3.IdRes.shapeRowE;
        ShapeLinearLayout shapeRowE = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeRowE == null) break missingId;

        id = t3.IdRes.shapeRowF;
        ShapeLinearLayout shapeRowF = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeRowF == null) break missingId;

        id = t3.IdRes.shapeFrameA;
        ShapeFrameLayout shapeFrameA = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeFrameA == null) break missingId;

        id = t3.IdRes.shapeFrameB;
        ShapeFrameLayout shapeFrameB = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeFrameB == null) break missingId;

        id = t3.IdRes.shapeFrameC;
        ShapeFrameLayout shapeFrameC = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeFrameC == null) break missingId;

        id = t3.IdRes.textA;
        TextView textA = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textA == null) break missingId;

        id = t3.IdRes.textB;
        TextView textB = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textB == null) break missingId;

        id = t3.IdRes.textC;
        TextView textC = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textC == null) break missingId;

        id = t3.IdRes.shapeLabel;
        // This is the only ShapeTextView in the panel. A plain TextView under this ID would pass
        // the null check but fail the cast.
        ShapeTextView shapeLabel = (ShapeTextView) ViewBindings.findChildViewById(rootView, id);
        if (shapeLabel == null) break missingId;

        id = t3.IdRes.textD;
        TextView textD = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textD == null) break missingId;

        id = t3.IdRes.textE;
        TextView textE = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textE == null) break missingId;

        id = t3.IdRes.textF;
        TextView textF = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textF == null) break missingId;

        id = t3.IdRes.shapeRowG;
        ShapeLinearLayout shapeRowG = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeRowG == null) break missingId;

        id = t3.IdRes.textG;
        TextView textG = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textG == null) break missingId;

        id = t3.IdRes.textH;
        TextView textH = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textH == null) break missingId;

        id = t3.IdRes.shapeRowH;
        ShapeLinearLayout shapeRowH = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (shapeRowH == null) break missingId;

        // This is reached only after all thirty-seven lookups and the nested bind succeed. The
        // root's cast to LinearLayout is the last check, so a panel whose root is another type
        // fails here with ClassCastException.
        return new PanelBinding((LinearLayout) rootView, frame, shapeRowA, shapeRowB, frameBody,
                editInput, shapeRowC, rowA, rowB, scrollContainer, frameSide, shapeFrameTop,
                iconA, iconB, iconC, iconD, frameExtra, shapeRowD, rowC, rowD, itemBar,
                recyclerList, shapeRowE, shapeRowF, shapeFrameA, shapeFrameB, shapeFrameC,
                textA, textB, textC, shapeLabel, textD, textE, textF, shapeRowG, textG, textH,
                shapeRowH);
        }
        // id names whichever lookup broke out of the block. getResourceName renders it as a
        // readable package:type/name string for the exception message.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
