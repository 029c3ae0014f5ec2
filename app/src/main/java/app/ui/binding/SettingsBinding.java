/*
 * Binds the settings layout, rooted at a LinearLayout, to twenty-two typed children: eight rows, a
 * ShapeLinearLayout row, two ShapeFrameLayout frames, a divider, a NestedScrollView, two switches
 * and seven text views. Both inflate overloads build the layout, the one-argument form with no
 * parent, and hand the new root to bind. bind looks up each child by id in a fixed order and stops
 * at the first missing one with an exception naming that id. The binding keeps only final
 * references, so getRoot returns the same LinearLayout that bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;
import com.allen.library.shape.ShapeTextView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class SettingsBinding {

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout row1;

    @NonNull
    public final LinearLayout row2;

    @NonNull
    public final LinearLayout row3;

    @NonNull
    public final LinearLayout row4;

    @NonNull
    public final LinearLayout row5;

    @NonNull
    public final LinearLayout row6;

    @NonNull
    public final LinearLayout row7;

    @NonNull
    public final LinearLayout row8;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final ShapeFrameLayout topFrame;

    @NonNull
    public final ShapeFrameLayout bottomFrame;

    /**
     * Typed only as View, matching the one lookup in bind that has no cast.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final SwitchMaterial switchOne;

    @NonNull
    public final SwitchMaterial switchTwo;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final ShapeTextView actionText;

    @NonNull
    public final ShapeLinearLayout shapeRow;

    /**
     * Parameters follow bind's lookup order, not the field order. Nine are LinearLayout and six
     * are TextView, so putting two of the same type in swapped positions compiles and wires the
     * wrong views. Nothing here checks for null.
     */
    public SettingsBinding(@NonNull LinearLayout rootLayout,
                           @NonNull ShapeFrameLayout topFrame,
                           @NonNull View divider,
                           @NonNull ShapeFrameLayout bottomFrame,
                           @NonNull LinearLayout row1,
                           @NonNull LinearLayout row2,
                           @NonNull LinearLayout row3,
                           @NonNull LinearLayout row4,
                           @NonNull LinearLayout row5,
                           @NonNull LinearLayout row6,
                           @NonNull ShapeLinearLayout shapeRow,
                           @NonNull LinearLayout row7,
                           @NonNull LinearLayout row8,
                           @NonNull NestedScrollView scrollView,
                           @NonNull SwitchMaterial switchOne,
                           @NonNull SwitchMaterial switchTwo,
                           @NonNull TextView titleText,
                           @NonNull TextView subtitleText,
                           @NonNull TextView valueText,
                           @NonNull TextView labelText,
                           @NonNull TextView hintText,
                           @NonNull TextView captionText,
                           @NonNull ShapeTextView actionText) {
        this.rootLayout = rootLayout;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        this.row6 = row6;
        this.row7 = row7;
        this.row8 = row8;
        this.scrollView = scrollView;
        this.topFrame = topFrame;
        this.bottomFrame = bottomFrame;
        this.divider = divider;
        this.switchOne = switchOne;
        this.switchTwo = switchTwo;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.labelText = labelText;
        this.hintText = hintText;
        this.captionText = captionText;
        this.actionText = actionText;
        this.shapeRow = shapeRow;
    }

    @NonNull
    public static SettingsBinding bind(@NonNull View root) {
        // Holds the id being searched; after a break it is still the id of the first missing view,
        // which feeds the exception message.
        int id;
        // Any missing view leaves the block with its id set for the error message.
        missingId:
        {
            // Lookups stop at the first null. With both row3 and captionText absent, row3 is
            // reported because it is the sixth lookup, and captionText, the twenty-first, is never
            // searched.
            id = R.id.topFrame;
            // findChildViewById searches the children of root, not root itself. Each cast throws
            // ClassCastException when a view has the id but another type.
            ShapeFrameLayout topFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(root, id);
            if (topFrame == null) {
                break missingId;
            }

            id = R.id.divider;
            // divider is kept as a plain View with no cast, so any widget type with this id is
            // accepted. It is the only lookup in bind without a type check.
            View divider = ViewBindings.findChildViewById(root, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.bottomFrame;
            ShapeFrameLayout bottomFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(root, id);
            if (bottomFrame == null) {
                break missingId;
            }

            id = R.id.row1;
            LinearLayout row1 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (row1 == null) {
                break missingId;
            }

            id = R.id.row2;
            LinearLayout row2 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (row2 == null) {
                break missingId;
            }

            id = R.id.row3;
            LinearLayout row3 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (row3 == null) {
                break missingId;
            }

            id = R.id.row4;
            LinearLayout row4 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (row4 == null) {
                break missingId;
            }

            id = R.id.row5;
            LinearLayout row5 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (row5 == null) {
                break missingId;
            }

            id = R.id.row6;
            LinearLayout row6 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (row6 == null) {
                break missingId;
            }

            // shapeRow is looked up between row6 and row7 and takes the same slot in the
            // constructor call, so moving this block means moving its argument too.
            id = R.id.shapeRow;
            ShapeLinearLayout shapeRow = (ShapeLinearLayout) ViewBindings.findChildViewById(root, id);
            if (shapeRow == null) {
                break missingId;
            }

            id = R.id.row7;
            LinearLayout row7 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (row7 == null) {
                break missingId;
            }

            id = R.id.row8;
            LinearLayout row8 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (row8 == null) {
                break missingId;
            }

            // Lookups cover the whole subtree below root, so their order need not follow nesting:
            // a view inside scrollView can be found before scrollView itself.
            id = R.id.scrollView;
            NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(root, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.switchOne;
            SwitchMaterial switchOne = (SwitchMaterial) ViewBindings.findChildViewById(root, id);
            if (switchOne == null) {
                break missingId;
            }

            id = R.id.switchTwo;
            SwitchMaterial switchTwo = (SwitchMaterial) ViewBindings.findChildViewById(root, id);
            if (switchTwo == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(root, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.valueText;
            TextView valueText = (TextView) ViewBindings.findChildViewById(root, id);
            if (valueText == null) {
                break missingId;
            }

            id = R.id.labelText;
            TextView labelText = (TextView) ViewBindings.findChildViewById(root, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.hintText;
            TextView hintText = (TextView) ViewBindings.findChildViewById(root, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.captionText;
            TextView captionText = (TextView) ViewBindings.findChildViewById(root, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.actionText;
            ShapeTextView actionText = (ShapeTextView) ViewBindings.findChildViewById(root, id);
            if (actionText == null) {
                break missingId;
            }

            // Reached only after all twenty-two lookups succeed. root is cast to LinearLayout, so
            // a root of another type fails with ClassCastException.
            return new SettingsBinding((LinearLayout) root, topFrame, divider, bottomFrame,
                    row1, row2, row3, row4,
                    row5, row6, shapeRow, row7,
                    row8, scrollView, switchOne, switchTwo,
                    titleText, subtitleText, valueText, labelText,
                    hintText, captionText, actionText);
        }
        // getResourceName gives package:type/entry, so a tree without switchTwo yields a message
        // ending in :id/switchTwo.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes produce no LayoutParams. Passing false
        // keeps the longer overload from calling addView on a null parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the settings root rather than parent,
        // which bind expects; parent still supplies the LayoutParams type.
        View root = inflater.inflate(R.layout.settings, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching, so a missing view throws with the root already inside parent.
        return bind(root);
    }

    /**
     * Returns the root bind received; nothing is looked up.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

}
