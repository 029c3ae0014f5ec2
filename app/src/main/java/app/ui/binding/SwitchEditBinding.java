/*
 * Binds the switchEdit layout: a ShapeLinearLayout root and 23 required children, among them an
 * EditText, an ImageView, a RecyclerView and two SwitchMaterial toggles. inflate creates the tree
 * from LayoutRes.switchEdit, optionally adds it to parent, and passes the root to bind. bind looks
 * up each child by its IdRes constant in a fixed sequence and constructs the binding only when
 * none is missing. Otherwise it throws a NullPointerException naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;
import app.res.LayoutRes;
import androidx.viewbinding.ViewBindings;

import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Every field is public and final. bind fills each one with a non-null view; the constructor
 * itself checks nothing.
 */
public final class SwitchEditBinding {
    /**
     * The view given to bind, cast to ShapeLinearLayout. inflate may add this same object to
     * parent, and getRoot returns it.
     */
    public final ShapeLinearLayout root;
    public final ShapeLinearLayout shapeOne;
    public final ShapeLinearLayout shapeTwo;
    public final ShapeLinearLayout shapeThree;
    public final ShapeLinearLayout shapeFour;
    public final ShapeLinearLayout shapeFive;
    public final ShapeFrameLayout shapeFrame;
    public final EditText editText;
    public final ImageView imageView;
    public final ShapeLinearLayout shapeSix;
    public final LinearLayout linearOne;
    public final LinearLayout linearTwo;
    public final LinearLayout linearThree;
    public final ShapeFrameLayout frameTwo;
    public final LinearLayout linearFour;
    public final ShapeLinearLayout shapeSeven;
    public final RecyclerView recyclerView;
    /**
     * The binding only holds the two switches. It reads no checked state and attaches no listener
     * to them.
     */
    public final SwitchMaterial switchFirst;
    public final SwitchMaterial switchSecond;
    public final TextView textOne;
    public final TextView textTwo;
    public final TextView textThree;
    public final TextView textFour;
    public final TextView textFive;

    /**
     * Parameters are stored unchanged in the order bind passes them. Eight parameters share the
     * ShapeLinearLayout type, counting root, and five share TextView, so swapping two of the same
     * type compiles but points each field at the other view.
     */
    public SwitchEditBinding(ShapeLinearLayout root, ShapeLinearLayout shapeOne,
                             ShapeLinearLayout shapeTwo, ShapeLinearLayout shapeThree,
                             ShapeLinearLayout shapeFour, ShapeLinearLayout shapeFive,
                             ShapeFrameLayout shapeFrame, EditText editText, ImageView imageView,
                             ShapeLinearLayout shapeSix, LinearLayout linearOne,
                             LinearLayout linearTwo, LinearLayout linearThree,
                             ShapeFrameLayout frameTwo, LinearLayout linearFour,
                             ShapeLinearLayout shapeSeven, RecyclerView recyclerView,
                             SwitchMaterial switchFirst, SwitchMaterial switchSecond,
                             TextView textOne, TextView textTwo, TextView textThree,
                             TextView textFour, TextView textFive) {
        this.root = root;
        this.shapeOne = shapeOne;
        this.shapeTwo = shapeTwo;
        this.shapeThree = shapeThree;
        this.shapeFour = shapeFour;
        this.shapeFive = shapeFive;
        this.shapeFrame = shapeFrame;
        this.editText = editText;
        this.imageView = imageView;
        this.shapeSix = shapeSix;
        this.linearOne = linearOne;
        this.linearTwo = linearTwo;
        this.linearThree = linearThree;
        this.frameTwo = frameTwo;
        this.linearFour = linearFour;
        this.shapeSeven = shapeSeven;
        this.recyclerView = recyclerView;
        this.switchFirst = switchFirst;
        this.switchSecond = switchSecond;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
    }

    /**
     * Returns the stored root already typed as ShapeLinearLayout, so callers need no cast.
     */
    public ShapeLinearLayout getRoot() {
        return root;
    }

    /**
     * With attachToParent true, parent must be non-null because addView is called on it. With
     * false, parent may be null and the caller places the returned root itself.
     */
    public static SwitchEditBinding inflate(LayoutInflater inflater,
                                            ViewGroup parent,
                                            boolean attachToParent) {
        // Passing false keeps the inflater from attaching. A non-null parent still supplies the
        // layout params the root is inflated with.
        View root = inflater.inflate(LayoutRes.switchEdit, parent, false);
        // Attaching happens before bind, so if bind throws for a missing child, the root remains
        // inside parent.
        if(attachToParent) {
            parent.addView(root);
        }

        // bind gets the freshly inflated root, so the binding's root and the view added to parent
        // are the same object.
        return bind(root);
    }

    /**
     * Accepts any view tree whose root is a ShapeLinearLayout and whose descendants carry all 23
     * ids below. A view found under an expected id but of another class, for example a plain
     * LinearLayout where a ShapeLinearLayout is required, throws ClassCastException instead of the
     * error at the end.
     */
    public static SwitchEditBinding bind(View view) {
        // Left unassigned here but set before the first lookup, so it holds a real id on every
        // path to the error at the end.
        int id;
        // id changes just before each lookup, so a failed check falls through with id naming that
        // view. For example, if the five shape layouts are found but shapeFrame is absent, the
        // error names IdRes.switchEditShapeFrame.
        id = IdRes.switchEditShapeOne;
        ShapeLinearLayout shapeOne = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
        if(shapeOne != null) {
            id = IdRes.switchEditShapeTwo;
            ShapeLinearLayout shapeTwo = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
            if(shapeTwo != null) {
                id = IdRes.switchEditShapeThree;
                ShapeLinearLayout shapeThree = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
                if(shapeThree != null) {
                    id = IdRes.switchEditShapeFour;
                    ShapeLinearLayout shapeFour = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
                    if(shapeFour != null) {
                        id = IdRes.switchEditShapeFive;
                        ShapeLinearLayout shapeFive = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
                        if(shapeFive != null) {
                            id = IdRes.switchEditShapeFrame;
                            ShapeFrameLayout shapeFrame = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
                            if(shapeFrame != null) {
                                id = IdRes.switchEditEditText;
                                // The EditText is only located. Its text, input type and listeners
                                // are left to callers of the binding.
                                EditText editText = (EditText)ViewBindings.findChildViewById(view, id);
                                if(editText != null) {
                                    id = IdRes.switchEditImageView;
                                    ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, id);
                                    if(imageView != null) {
                                        id = IdRes.switchEditShapeSix;
                                        // shapeSix continues the ShapeLinearLayout series after
                                        // shapeFrame, editText and imageView. The order of these
                                        // checks decides which id gets reported when several views
                                        // are missing.
                                        ShapeLinearLayout shapeSix = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
                                        if(shapeSix != null) {
                                            id = IdRes.switchEditLinearOne;
                                            LinearLayout linearOne = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                            if(linearOne != null) {
                                                id = IdRes.switchEditLinearTwo;
                                                LinearLayout linearTwo = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                if(linearTwo != null) {
                                                    id = IdRes.switchEditLinearThree;
                                                    LinearLayout linearThree = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                    if(linearThree != null) {
                                                        id = IdRes.switchEditFrameTwo;
                                                        // frameTwo is a ShapeFrameLayout found by
                                                        // IdRes.switchEditFrameTwo. shapeFrame above has the
                                                        // same type, so swapping their ids compiles and
                                                        // exchanges the two fields.
                                                        ShapeFrameLayout frameTwo = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
                                                        if(frameTwo != null) {
                                                            id = IdRes.switchEditLinearFour;
                                                            LinearLayout linearFour = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                            if(linearFour != null) {
                                                                id = IdRes.switchEditShapeSeven;
                                                                ShapeLinearLayout shapeSeven = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
                                                                if(shapeSeven != null) {
                                                                    id = IdRes.switchEditRecyclerView;
                                                                    RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(view, id);
                                                                    if(recyclerView != null) {
                                                                        id = IdRes.switchEditSwitchFirst;
                                                                        // switchFirst and switchSecond are both
                                                                        // SwitchMaterial, taken from
                                                                        // IdRes.switchEditSwitchFirst and
                                                                        // IdRes.switchEditSwitchSecond. Exchanging those ids
                                                                        // would silently swap which toggle each field refers
                                                                        // to.
                                                                        SwitchMaterial switchFirst = (SwitchMaterial)ViewBindings.findChildViewById(view, id);
                                                                        if(switchFirst != null) {
                                                                            id = IdRes.switchEditSwitchSecond;
                                                                            SwitchMaterial switchSecond = (SwitchMaterial)ViewBindings.findChildViewById(view, id);
                                                                            if(switchSecond != null) {
                                                                                id = IdRes.switchEditTextOne;
                                                                                TextView textOne = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                if(textOne != null) {
                                                                                    id = IdRes.switchEditTextTwo;
                                                                                    TextView textTwo = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                    if(textTwo != null) {
                                                                                        id = IdRes.switchEditTextThree;
                                                                                        TextView textThree = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                        if(textThree != null) {
                                                                                            id = IdRes.switchEditTextFour;
                                                                                            TextView textFour = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                            if(textFour != null) {
                                                                                                id = IdRes.switchEditTextFive;
                                                                                                TextView textFive = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                                if(textFive != null) {
                                                                                                    // Reached only after all 23 lookups succeed. Casting
                                                                                                    // view to ShapeLinearLayout is the last check, and a
                                                                                                    // root of another class throws ClassCastException
                                                                                                    // here.
                                                                                                    return new SwitchEditBinding((ShapeLinearLayout)view, shapeOne, shapeTwo, shapeThree, shapeFour, shapeFive, shapeFrame, editText, imageView, shapeSix, linearOne, linearTwo, linearThree, frameTwo, linearFour, shapeSeven, recyclerView, switchFirst, switchSecond, textOne, textTwo, textThree, textFour, textFive);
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
                            }
                        }
                    }
                }
            }
        }

        // id holds the first required view that was not found
        String missingId = view.getResources().getResourceName(id);

        // The message includes the full package:type/entry resource name of id. Throwing means no
        // caller ever gets a binding with a null field from this method.
        throw new NullPointerException((("Missing required view with ID: ".concat(missingId))));
    }
}
