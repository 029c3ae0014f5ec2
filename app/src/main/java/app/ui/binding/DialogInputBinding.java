/*
 * Holds references to sixteen views of the dialog_input layout so callers reach them without
 * repeated lookups. A binding comes either from inflate, which builds the layout and hands its
 * root to bind, or from bind alone on a tree inflated elsewhere. bind looks up fifteen children by
 * id in a fixed order and stops at the first absent one, throwing an exception that names its id.
 * The root itself is cast, not looked up. The object only keeps final references, so getRoot
 * returns the very view that bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.shape.ShapeButton;
import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class DialogInputBinding {

    @NonNull
    public final ShapeLinearLayout rootLayout;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final FrameLayout frameTop;

    @NonNull
    public final FrameLayout frameBottom;

    @NonNull
    public final ShapeButton closeButton;

    @NonNull
    public final ShapeFrameLayout buttonContainer;

    @NonNull
    public final ShapeButton positiveButton;

    @NonNull
    public final ShapeButton negativeButton;

    @NonNull
    public final ShapeButton neutralButton;

    @NonNull
    public final ShapeButton actionButton;

    @NonNull
    public final EditText inputField;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final ShapeLinearLayout secondaryLayout;

    /**
     * bind passes views by position in this parameter order, which is not the field order. Five
     * parameters are ShapeButton and three are TextView, so swapping two of the same type still
     * compiles but ties a field to the wrong view. No argument is checked here; bind only calls
     * this after every lookup returned non-null.
     */
    public DialogInputBinding(@NonNull ShapeLinearLayout rootLayout,
                              @NonNull ShapeLinearLayout secondaryLayout,
                              @NonNull FrameLayout frameTop,
                              @NonNull FrameLayout frameBottom,
                              @NonNull ShapeButton positiveButton,
                              @NonNull ShapeButton negativeButton,
                              @NonNull ShapeButton neutralButton,
                              @NonNull ShapeButton closeButton,
                              @NonNull ShapeFrameLayout buttonContainer,
                              @NonNull ShapeButton actionButton,
                              @NonNull EditText inputField,
                              @NonNull ProgressBar loadingBar,
                              @NonNull RecyclerView listView,
                              @NonNull TextView titleText,
                              @NonNull TextView messageText,
                              @NonNull TextView hintText) {
        this.rootLayout = rootLayout;
        this.frameTop = frameTop;
        this.frameBottom = frameBottom;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.neutralButton = neutralButton;
        this.closeButton = closeButton;
        this.buttonContainer = buttonContainer;
        this.actionButton = actionButton;
        this.inputField = inputField;
        this.titleText = titleText;
        this.messageText = messageText;
        this.loadingBar = loadingBar;
        this.listView = listView;
        this.hintText = hintText;
        this.secondaryLayout = secondaryLayout;
    }

    @NonNull
    public static DialogInputBinding bind(@NonNull View root) {
        // Holds the id currently being searched; after a break it still names the first missing
        // view, which the code after the block turns into a resource name.
        int id;
        // Any missing view leaves the block with its id set for the error message.
        missingId:
        {
            // Lookups stop at the first null, so only one id is ever reported. If frameTop and
            // hintText are both absent, frameTop is named because it is the second lookup, and
            // hintText is never searched. ViewBindings.findChildViewById searches the children of
            // root rather than root itself, and each cast throws ClassCastException when a view
            // with the id exists but has another type.
            id = R.id.secondaryLayout;
            ShapeLinearLayout secondaryLayout = (ShapeLinearLayout) ViewBindings.findChildViewById(root, id);
            if (secondaryLayout == null) {
                break missingId;
            }

            id = R.id.frameTop;
            FrameLayout frameTop = (FrameLayout) ViewBindings.findChildViewById(root, id);
            if (frameTop == null) {
                break missingId;
            }

            id = R.id.frameBottom;
            FrameLayout frameBottom = (FrameLayout) ViewBindings.findChildViewById(root, id);
            if (frameBottom == null) {
                break missingId;
            }

            id = R.id.positiveButton;
            ShapeButton positiveButton = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.negativeButton;
            ShapeButton negativeButton = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.neutralButton;
            ShapeButton neutralButton = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (neutralButton == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ShapeButton closeButton = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.buttonContainer;
            ShapeFrameLayout buttonContainer = (ShapeFrameLayout) ViewBindings.findChildViewById(root, id);
            if (buttonContainer == null) {
                break missingId;
            }

            id = R.id.actionButton;
            ShapeButton actionButton = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.inputField;
            EditText inputField = (EditText) ViewBindings.findChildViewById(root, id);
            if (inputField == null) {
                break missingId;
            }

            id = R.id.loadingBar;
            ProgressBar loadingBar = (ProgressBar) ViewBindings.findChildViewById(root, id);
            if (loadingBar == null) {
                break missingId;
            }

            id = R.id.listView;
            RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(root, id);
            if (listView == null) {
                break missingId;
            }

            // The layout ids differ from the field names here: titleText is the view with id
            // dialogTitleText, and hintText below is the one with id dialogHintText.
            id = R.id.dialogTitleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = (TextView) ViewBindings.findChildViewById(root, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.dialogHintText;
            TextView hintText = (TextView) ViewBindings.findChildViewById(root, id);
            if (hintText == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeeded. root is cast to ShapeLinearLayout,
            // so a tree whose top view has another type fails with ClassCastException rather than
            // the missing-view message.
            return new DialogInputBinding((ShapeLinearLayout) root, secondaryLayout, frameTop,
                    frameBottom, positiveButton, negativeButton, neutralButton,
                    closeButton, buttonContainer, actionButton, inputField, loadingBar,
                    listView, titleText, messageText, hintText);
        }
        // getResourceName returns the full name in the form package:type/entry, so a tree lacking
        // negativeButton yields a message ending in :id/negativeButton.
        String missingId = root.getResources().getResourceName(id);
        // Throwing instead of returning null keeps bind's @NonNull result true for every call that
        // returns normally.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the layout's root instead of parent, which
        // bind needs. parent is still passed so the root's layout attributes become LayoutParams
        // of the parent's type.
        View root = inflater.inflate(R.layout.dialog_input, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching, so a missing view throws while the root is already in parent.
        return bind(root);
    }

    /**
     * Returns the same view bind received as root, typed as ShapeLinearLayout; no lookup happens.
     */
    @NonNull
    public ShapeLinearLayout getRoot() {
        return rootLayout;
    }

}
