package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allen.library.shape.ShapeButton;
import com.allen.library.shape.ShapeLinearLayout;

import app.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references to the views of R.layout.keypad: eighteen key buttons and four row layouts.
 * bind refuses to build an instance unless all of them are found, so every field is non-null.
 */
public final class KeypadBinding {

    @NonNull
    public final ShapeLinearLayout rootLayout;

    @NonNull
    public final LinearLayout rowLayout1;

    @NonNull
    public final LinearLayout rowLayout2;

    @NonNull
    public final LinearLayout rowLayout3;

    @NonNull
    public final LinearLayout rowLayout4;

    @NonNull
    public final ShapeButton keyButton6;

    @NonNull
    public final ShapeButton keyButton7;

    @NonNull
    public final ShapeButton keyButton8;

    @NonNull
    public final ShapeButton keyButton9;

    @NonNull
    public final ShapeButton keyButton10;

    @NonNull
    public final ShapeButton keyButton11;

    @NonNull
    public final ShapeButton keyButton12;

    @NonNull
    public final ShapeButton keyButton13;

    @NonNull
    public final ShapeButton keyButton14;

    @NonNull
    public final ShapeButton keyButton15;

    @NonNull
    public final ShapeButton keyButton16;

    @NonNull
    public final ShapeButton keyButton17;

    @NonNull
    public final ShapeButton keyButton18;

    @NonNull
    public final ShapeButton keyButton4;

    @NonNull
    public final ShapeButton keyButton5;

    @NonNull
    public final ShapeButton keyButton1;

    @NonNull
    public final ShapeButton keyButton2;

    @NonNull
    public final ShapeButton keyButton3;

    /**
     * bind calls this by position, with keyButton1 to keyButton18 first, then rowLayout1 to
     * rowLayout4. All eighteen keys share the type ShapeButton, so any reordering compiles and
     * silently swaps keys. The field declaration order differs and does not matter, since fields
     * are set by name.
     */
    public KeypadBinding(@NonNull ShapeLinearLayout rootLayout,
                         @NonNull ShapeButton keyButton1,
                         @NonNull ShapeButton keyButton2,
                         @NonNull ShapeButton keyButton3,
                         @NonNull ShapeButton keyButton4,
                         @NonNull ShapeButton keyButton5,
                         @NonNull ShapeButton keyButton6,
                         @NonNull ShapeButton keyButton7,
                         @NonNull ShapeButton keyButton8,
                         @NonNull ShapeButton keyButton9,
                         @NonNull ShapeButton keyButton10,
                         @NonNull ShapeButton keyButton11,
                         @NonNull ShapeButton keyButton12,
                         @NonNull ShapeButton keyButton13,
                         @NonNull ShapeButton keyButton14,
                         @NonNull ShapeButton keyButton15,
                         @NonNull ShapeButton keyButton16,
                         @NonNull ShapeButton keyButton17,
                         @NonNull ShapeButton keyButton18,
                         @NonNull LinearLayout rowLayout1,
                         @NonNull LinearLayout rowLayout2,
                         @NonNull LinearLayout rowLayout3,
                         @NonNull LinearLayout rowLayout4) {
        this.rootLayout = rootLayout;
        this.rowLayout1 = rowLayout1;
        this.rowLayout2 = rowLayout2;
        this.rowLayout3 = rowLayout3;
        this.rowLayout4 = rowLayout4;
        this.keyButton6 = keyButton6;
        this.keyButton7 = keyButton7;
        this.keyButton8 = keyButton8;
        this.keyButton9 = keyButton9;
        this.keyButton10 = keyButton10;
        this.keyButton11 = keyButton11;
        this.keyButton12 = keyButton12;
        this.keyButton13 = keyButton13;
        this.keyButton14 = keyButton14;
        this.keyButton15 = keyButton15;
        this.keyButton16 = keyButton16;
        this.keyButton17 = keyButton17;
        this.keyButton18 = keyButton18;
        this.keyButton4 = keyButton4;
        this.keyButton5 = keyButton5;
        this.keyButton1 = keyButton1;
        this.keyButton2 = keyButton2;
        this.keyButton3 = keyButton3;
    }

    /**
     * Resolves the keys in numeric order, then the rows. The first view not found ends the search
     * with a NullPointerException naming that id, so a missing row is only reported when all
     * eighteen keys exist. A view of another type under an id fails its cast with
     * ClassCastException.
     */
    @NonNull
    public static KeypadBinding bind(@NonNull View root) {
        int id;
        // Any missing view leaves the block with its id set for the error message.
        missingId:
        {
            id = R.id.keyButton1;
            ShapeButton keyButton1 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton1 == null) {
                break missingId;
            }

            id = R.id.keyButton2;
            ShapeButton keyButton2 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton2 == null) {
                break missingId;
            }

            id = R.id.keyButton3;
            ShapeButton keyButton3 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton3 == null) {
                break missingId;
            }

            id = R.id.keyButton4;
            ShapeButton keyButton4 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton4 == null) {
                break missingId;
            }

            id = R.id.keyButton5;
            ShapeButton keyButton5 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton5 == null) {
                break missingId;
            }

            id = R.id.keyButton6;
            ShapeButton keyButton6 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton6 == null) {
                break missingId;
            }

            id = R.id.keyButton7;
            ShapeButton keyButton7 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton7 == null) {
                break missingId;
            }

            id = R.id.keyButton8;
            ShapeButton keyButton8 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton8 == null) {
                break missingId;
            }

            id = R.id.keyButton9;
            ShapeButton keyButton9 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton9 == null) {
                break missingId;
            }

            id = R.id.keyButton10;
            ShapeButton keyButton10 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton10 == null) {
                break missingId;
            }

            id = R.id.keyButton11;
            ShapeButton keyButton11 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton11 == null) {
                break missingId;
            }

            id = R.id.keyButton12;
            ShapeButton keyButton12 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton12 == null) {
                break missingId;
            }

            id = R.id.keyButton13;
            ShapeButton keyButton13 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton13 == null) {
                break missingId;
            }

            id = R.id.keyButton14;
            ShapeButton keyButton14 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton14 == null) {
                break missingId;
            }

            id = R.id.keyButton15;
            ShapeButton keyButton15 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton15 == null) {
                break missingId;
            }

            id = R.id.keyButton16;
            ShapeButton keyButton16 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton16 == null) {
                break missingId;
            }

            id = R.id.keyButton17;
            ShapeButton keyButton17 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton17 == null) {
                break missingId;
            }

            id = R.id.keyButton18;
            ShapeButton keyButton18 = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (keyButton18 == null) {
                break missingId;
            }

            id = R.id.rowLayout1;
            LinearLayout rowLayout1 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (rowLayout1 == null) {
                break missingId;
            }

            id = R.id.rowLayout2;
            LinearLayout rowLayout2 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (rowLayout2 == null) {
                break missingId;
            }

            id = R.id.rowLayout3;
            LinearLayout rowLayout3 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (rowLayout3 == null) {
                break missingId;
            }

            id = R.id.rowLayout4;
            LinearLayout rowLayout4 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (rowLayout4 == null) {
                break missingId;
            }

            // root must be a ShapeLinearLayout. This cast runs only once all twenty-two child
            // lookups have succeeded.
            return new KeypadBinding((ShapeLinearLayout) root, keyButton1, keyButton2, keyButton3,
                    keyButton4, keyButton5, keyButton6, keyButton7,
                    keyButton8, keyButton9, keyButton10, keyButton11,
                    keyButton12, keyButton13, keyButton14, keyButton15,
                    keyButton16, keyButton17, keyButton18, rowLayout1,
                    rowLayout2, rowLayout3, rowLayout4);
        }
        // id still holds the value of the failed lookup. getResourceName yields the qualified
        // resource entry for the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The only inflate overload here. A null parent is valid only with attachToParent false; if
     * attachToParent is true, addView on null throws NullPointerException.
     */
    @NonNull
    public static KeypadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the keypad root itself rather than parent, and
        // that root is what bind casts. A non-null parent still provides LayoutParams.
        View root = inflater.inflate(R.layout.keypad, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so a missing key leaves the root attached to
            // parent when the exception is thrown.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root view passed to bind.
     */
    @NonNull
    public ShapeLinearLayout getRoot() {
        return rootLayout;
    }

}
