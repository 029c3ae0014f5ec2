/*
 * Binds the progressList layout: a ShapeLinearLayout root plus 11 required children, including a
 * ProgressBar, a RecyclerView and five TextViews. inflate builds the tree from
 * LayoutRes.progressList and may add it to parent before handing it to bind. bind looks up each
 * child by its IdRes constant in sequence and either returns a fully populated binding or throws a
 * NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;
import app.res.LayoutRes;
import androidx.viewbinding.ViewBindings;

import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;

/**
 * All fields are final and filled once by the constructor. Only the path through bind guarantees
 * they are non-null.
 */
public final class ProgressListBinding {
    public final ShapeLinearLayout root;
    public final ShapeFrameLayout shapeFrame;
    public final ShapeLinearLayout shapeLinear;
    public final FrameLayout frameOne;
    public final FrameLayout frameTwo;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView textOne;
    public final TextView textTwo;
    public final TextView textThree;
    public final TextView textFour;
    public final TextView textFive;

    /**
     * Arguments are stored in the order given. frameOne and frameTwo share a type, as do the five
     * TextViews, so a swapped argument compiles but binds the wrong view.
     */
    public ProgressListBinding(ShapeLinearLayout root, ShapeFrameLayout shapeFrame,
                               ShapeLinearLayout shapeLinear, FrameLayout frameOne,
                               FrameLayout frameTwo, ProgressBar progressBar,
                               RecyclerView recyclerView, TextView textOne, TextView textTwo,
                               TextView textThree, TextView textFour, TextView textFive) {
        this.root = root;
        this.shapeFrame = shapeFrame;
        this.shapeLinear = shapeLinear;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
    }

    public ShapeLinearLayout getRoot() {
        return root;
    }

    /**
     * parent must be non-null when attachToParent is true, since it receives addView. The root is
     * attached before bind runs, so a bind failure leaves it inside parent.
     */
    public static ProgressListBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent,
                                              boolean attachToParent) {
        // The false flag stops the inflater from attaching the root. A non-null parent still
        // supplies the root's layout params.
        View root = inflater.inflate(LayoutRes.progressList, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Requires a ShapeLinearLayout root whose descendants hold all 11 ids. A view found under an
     * expected id but of another class fails its cast with ClassCastException.
     */
    public static ProgressListBinding bind(View view) {
        int id;
        // id is set just before each lookup, so a failed check exits with id on that view. For
        // example, with shapeFrame, shapeLinear and frameOne present but frameTwo absent, the
        // error names IdRes.progressListFrameTwo.
        id = IdRes.progressListShapeFrame;
        ShapeFrameLayout shapeFrame = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
        if(shapeFrame != null) {
            id = IdRes.progressListShapeLinear;
            ShapeLinearLayout shapeLinear = (ShapeLinearLayout)ViewBindings.findChildViewById(view, id);
            if(shapeLinear != null) {
                id = IdRes.progressListFrameOne;
                FrameLayout frameOne = (FrameLayout)ViewBindings.findChildViewById(view, id);
                if(frameOne != null) {
                    id = IdRes.progressListFrameTwo;
                    FrameLayout frameTwo = (FrameLayout)ViewBindings.findChildViewById(view, id);
                    if(frameTwo != null) {
                        id = IdRes.progressListProgressBar;
                        ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(view, id);
                        if(progressBar != null) {
                            id = IdRes.progressListRecyclerView;
                            RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(view, id);
                            if(recyclerView != null) {
                                id = IdRes.progressListTextOne;
                                TextView textOne = (TextView)ViewBindings.findChildViewById(view, id);
                                if(textOne != null) {
                                    id = IdRes.progressListTextTwo;
                                    TextView textTwo = (TextView)ViewBindings.findChildViewById(view, id);
                                    if(textTwo != null) {
                                        id = IdRes.progressListTextThree;
                                        TextView textThree = (TextView)ViewBindings.findChildViewById(view, id);
                                        if(textThree != null) {
                                            id = IdRes.progressListTextFour;
                                            TextView textFour = (TextView)ViewBindings.findChildViewById(view, id);
                                            if(textFour != null) {
                                                id = IdRes.progressListTextFive;
                                                TextView textFive = (TextView)ViewBindings.findChildViewById(view, id);
                                                if(textFive != null) {
                                                    // Reached only when all 11 lookups returned
                                                    // non-null. The root cast happens last and needs the
                                                    // layout root to be a ShapeLinearLayout.
                                                    return new ProgressListBinding((ShapeLinearLayout)view, shapeFrame, shapeLinear, frameOne, frameTwo, progressBar, recyclerView, textOne, textTwo, textThree, textFour, textFive);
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

        // getResourceName turns the numeric id into its package:type/entry name for the message,
        // and the exception stops any partly filled binding from being returned.
        throw new NullPointerException((("Missing required view with ID: ".concat(missingId))));
    }
}
