/*
 * Gives typed access to the 17 required child views of the imageTextItem layout, plus its root
 * ShapeLinearLayout. inflate creates the tree from LayoutRes.imageTextItem, adds it to parent only
 * when asked, and passes the root to bind. bind finds each child by its IdRes constant in a fixed
 * order. The binding is built only when every lookup succeeds; otherwise bind throws a
 * NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutRes;
import androidx.viewbinding.ViewBindings;

import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;

/**
 * Every field is final and public, and bind fills each one with a non-null view. The constructor
 * performs no checks of its own.
 */
public final class ImageTextItemBinding {
    /**
     * The same object that inflate may add to the parent and that getRoot returns.
     */
    public final ShapeLinearLayout root;
    public final ShapeFrameLayout shapeFrame;
    public final LinearLayout linearOne;
    public final FrameLayout frame;
    public final ImageView imageView;
    public final ShapeLinearLayout shapeLinear;
    public final LinearLayout linearTwo;
    public final TextView textOne;
    public final TextView textTwo;
    public final TextView textThree;
    public final TextView textFour;
    public final TextView textFive;
    public final TextView textSix;
    public final TextView textSeven;
    public final TextView textEight;
    public final TextView textNine;
    public final TextView textTen;
    public final TextView textEleven;

    /**
     * Parameters map one to one onto fields, in the order bind passes them. The eleven TextView
     * parameters sit side by side, so an ordering slip among them compiles silently and mislabels
     * the text views.
     */
    public ImageTextItemBinding(ShapeLinearLayout root, ShapeFrameLayout shapeFrame,
                                LinearLayout linearOne, FrameLayout frame, ImageView imageView,
                                ShapeLinearLayout shapeLinear, LinearLayout linearTwo,
                                TextView textOne, TextView textTwo, TextView textThree,
                                TextView textFour, TextView textFive, TextView textSix,
                                TextView textSeven, TextView textEight, TextView textNine,
                                TextView textTen, TextView textEleven) {
        this.root = root;
        this.shapeFrame = shapeFrame;
        this.linearOne = linearOne;
        this.frame = frame;
        this.imageView = imageView;
        this.shapeLinear = shapeLinear;
        this.linearTwo = linearTwo;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
        this.textSeven = textSeven;
        this.textEight = textEight;
        this.textNine = textNine;
        this.textTen = textTen;
        this.textEleven = textEleven;
    }

    /**
     * Returns the stored root with its ShapeLinearLayout type, so callers need no cast.
     */
    public ShapeLinearLayout getRoot() {
        return root;
    }

    /**
     * A true attachToParent calls parent.addView, so in that case parent must not be null. With
     * false, the root is returned unattached.
     */
    public static ImageTextItemBinding inflate(LayoutInflater inflater,
                                               ViewGroup parent,
                                               boolean attachToParent) {
        // The inflater never attaches the root itself. A non-null parent only supplies layout
        // params for the root, and attaching is decided by the flag below.
        View root = inflater.inflate(LayoutRes.imageTextItem, parent, false);
        if(attachToParent) {
            // The root joins parent before bind runs, so it stays attached even if bind then
            // throws for a missing child.
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Works on any view tree whose root is a ShapeLinearLayout and whose descendants carry the 17
     * ids checked below. A matching id on a view of another class throws ClassCastException at
     * that cast rather than reaching the error at the end.
     */
    public static ImageTextItemBinding bind(View view) {
        int id;
        // Each id assignment comes just before its lookup, so when a check fails, control drops to
        // the end with id naming that view. For example, if shapeFrame and linearOne are found but
        // frame is not, the error names IdRes.imageTextItemFrame.
        id = IdRes.imageTextItemShapeFrame;
        ShapeFrameLayout shapeFrame = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
        if(shapeFrame != null) {
            id = IdRes.imageTextItemLinearOne;
            LinearLayout linearOne = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if(linearOne != null) {
                id = IdRes.imageTextItemFrame;
                FrameLayout frame = (FrameLayout)ViewBindings.findChildViewById(view, id);
                if(frame != null) {
                    id = IdRes.imageTextItemImageView;
                    // The ImageView is only located here. The binding sets no image or drawable on
                    // it.
                    ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, id);
                    if(imageView != null) {
                        id = IdRes.imageTextItemShapeLinear;
                        // Both the root and this child are ShapeLinearLayout. The root comes from
                        // casting view itself, while shapeLinear must be a descendant carrying
                        // IdRes.imageTextItemShapeLinear.
                        ShapeLinearLayout shapeLinear = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
                        if(shapeLinear != null) {
                            id = IdRes.imageTextItemLinearTwo;
                            LinearLayout linearTwo = (LinearLayout)ViewBindings.findChildViewById(view, id);
                            if(linearTwo != null) {
                                id = IdRes.imageTextItemTextOne;
                                TextView textOne = (TextView)ViewBindings.findChildViewById(view, id);
                                if(textOne != null) {
                                    id = IdRes.imageTextItemTextTwo;
                                    TextView textTwo = (TextView)ViewBindings.findChildViewById(view, id);
                                    if(textTwo != null) {
                                        id = IdRes.imageTextItemTextThree;
                                        TextView textThree = (TextView)ViewBindings.findChildViewById(view, id);
                                        if(textThree != null) {
                                            id = IdRes.imageTextItemTextFour;
                                            TextView textFour = (TextView)ViewBindings.findChildViewById(view, id);
                                            if(textFour != null) {
                                                id = IdRes.imageTextItemTextFive;
                                                TextView textFive = (TextView)ViewBindings.findChildViewById(view, id);
                                                if(textFive != null) {
                                                    id = IdRes.imageTextItemTextSix;
                                                    TextView textSix = (TextView)ViewBindings.findChildViewById(view, id);
                                                    if(textSix != null) {
                                                        id = IdRes.imageTextItemTextSeven;
                                                        TextView textSeven = (TextView)ViewBindings.findChildViewById(view, id);
                                                        if(textSeven != null) {
                                                            id = IdRes.imageTextItemTextEight;
                                                            TextView textEight = (TextView)ViewBindings.findChildViewById(view, id);
                                                            if(textEight != null) {
                                                                id = IdRes.imageTextItemTextNine;
                                                                TextView textNine = (TextView)ViewBindings.findChildViewById(view, id);
                                                                if(textNine != null) {
                                                                    id = IdRes.imageTextItemTextTen;
                                                                    TextView textTen = (TextView)ViewBindings.findChildViewById(view, id);
                                                                    if(textTen != null) {
                                                                        id = IdRes.imageTextItemTextEleven;
                                                                        TextView textEleven = (TextView)ViewBindings.findChildViewById(view, id);
                                                                        if(textEleven != null) {
                                                                            // Reached only after all 17 lookups succeed. The
                                                                            // cast of view to ShapeLinearLayout throws
                                                                            // ClassCastException if the layout root has a
                                                                            // different class.
                                                                            return new ImageTextItemBinding((ShapeLinearLayout)view, shapeFrame, linearOne, frame, imageView, shapeLinear, linearTwo, textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, textEight, textNine, textTen, textEleven);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // id holds the first required view that was not found
        String missingId = view.getResources().getResourceName(id);

        // The message carries the full resource name of id in package:type/entry form, which ties
        // the failure to a view declared in the layout.
        throw new NullPointerException((("Missing required view with ID: ".concat(missingId))));
    }
}
