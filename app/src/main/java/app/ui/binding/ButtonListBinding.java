/*
 * Wraps the views of the buttonList layout in one object, so callers reach each child through a
 * typed final field instead of repeated lookups. inflate builds the view tree from
 * LayoutRes.buttonList, adds it to the parent only on request, and hands the root to bind. bind
 * looks up 23 required children by their IdRes constants in a fixed order and builds the binding
 * only once every lookup is non-null. When a lookup fails, bind throws a NullPointerException that
 * carries the resource name of that id, so a layout that drops or renames a view fails at binding
 * time rather than at first use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;
import app.res.LayoutRes;
import androidx.viewbinding.ViewBindings;

import com.allen.library.shape.ShapeButton;
import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;

/**
 * bind checks that every view is non-null before it calls the constructor. The public constructor
 * checks nothing itself, so a direct caller can store nulls in any field.
 */
public final class ButtonListBinding {
    /**
     * Holds the view passed to bind, cast to ShapeLinearLayout. It is the same object that inflate
     * may add to the parent, and getRoot returns it.
     */
    public final ShapeLinearLayout root;
    public final FrameLayout frame;
    public final LinearLayout linear;
    public final ShapeButton btnActiveNewFile;
    public final ShapeButton btnActiveNewFolder;
    public final ShapeFrameLayout frameOne;
    public final ShapeFrameLayout frameTwo;
    public final ShapeFrameLayout frameThree;
    public final ShapeFrameLayout frameFour;
    public final ShapeFrameLayout frameFive;
    public final LinearLayout linearOne;
    public final LinearLayout linearTwo;
    /**
     * divider and separator are typed as plain View and are stored without a cast in bind, so the
     * layout may use any view class for them.
     */
    public final View divider;
    public final ProgressBar progressBar;
    public final LinearLayout linearThree;
    public final View separator;
    /**
     * Both lists are held as bare references. The binding sets no adapter or layout manager on
     * either of them.
     */
    public final RecyclerView rvRemoteFiles;
    public final RecyclerView rvLocalFiles;
    public final TextView textOne;
    public final TextView textTwo;
    public final TextView textThree;
    public final TextView textFour;
    public final TextView textFive;
    public final TextView textSix;

    /**
     * Arguments are positional and stored unchanged, so the call in bind must list them in this
     * same order. Several parameters share a type, such as the five ShapeFrameLayout or six
     * TextView ones. Swapping two of them still compiles but ties each field to the other view.
     */
    public ButtonListBinding(ShapeLinearLayout root, FrameLayout frame, LinearLayout linear,
                             ShapeButton btnActiveNewFile, ShapeButton btnActiveNewFolder,
                             ShapeFrameLayout frameOne, ShapeFrameLayout frameTwo,
                             ShapeFrameLayout frameThree, ShapeFrameLayout frameFour,
                             ShapeFrameLayout frameFive, LinearLayout linearOne,
                             LinearLayout linearTwo, View divider, ProgressBar progressBar,
                             LinearLayout linearThree, View separator, RecyclerView rvRemoteFiles,
                             RecyclerView rvLocalFiles, TextView textOne, TextView textTwo,
                             TextView textThree, TextView textFour, TextView textFive,
                             TextView textSix) {
        this.root = root;
        this.frame = frame;
        this.linear = linear;
        this.btnActiveNewFile = btnActiveNewFile;
        this.btnActiveNewFolder = btnActiveNewFolder;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.frameThree = frameThree;
        this.frameFour = frameFour;
        this.frameFive = frameFive;
        this.linearOne = linearOne;
        this.linearTwo = linearTwo;
        this.divider = divider;
        this.progressBar = progressBar;
        this.linearThree = linearThree;
        this.separator = separator;
        this.rvRemoteFiles = rvRemoteFiles;
        this.rvLocalFiles = rvLocalFiles;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
    }

    /**
     * Returns the root stored at construction, typed as ShapeLinearLayout rather than View, so
     * callers need no cast.
     */
    public ShapeLinearLayout getRoot() {
        return root;
    }

    /**
     * When attachToParent is true, parent must be non-null, because parent.addView is called on
     * it. When it is false, parent may be null, and the returned root stays detached for the
     * caller to add later.
     */
    public static ButtonListBinding inflate(LayoutInflater inflater,
                                            ViewGroup parent,
                                            boolean attachToParent) {
        // Passing false keeps the inflater from attaching the root. A non-null parent still lets
        // the inflater build layout params for the root from that parent, and attaching is handled
        // separately just below.
        View root = inflater.inflate(LayoutRes.buttonList, parent, false);
        if(attachToParent) {
            // addView runs before bind. If bind then throws for a missing view, the root has
            // already been added to parent.
            parent.addView(root);
        }

        // bind receives the freshly inflated root, so the binding's root is exactly the view that
        // was, or was not, added to parent.
        return bind(root);
    }

    /**
     * Takes an already built view tree and returns a binding only when all 23 required children
     * are present. A child with the expected id but a different class throws ClassCastException at
     * its cast, not the NullPointerException at the end. The cast of view itself to
     * ShapeLinearLayout happens last, after every lookup has succeeded.
     */
    public static ButtonListBinding bind(View view) {
        // Declared without a value but assigned before the first lookup, so it is definitely
        // assigned on every path that reaches the error at the end.
        int id;
        // id is reassigned just before each lookup, so a null result drops out of the nested ifs
        // with id still naming that view. For example, if frame and linear are found but
        // btnActiveNewFile is null, the message names buttonListFirstButton. Reordering these steps
        // changes which id gets reported when several are missing.
        id = IdRes.buttonListFrame;
        // ViewBindings.findChildViewById searches the children of view for the id. The root view's
        // own id therefore cannot satisfy any of these lookups.
        FrameLayout frame = (FrameLayout)ViewBindings.findChildViewById(view, id);
        if(frame != null) {
            id = IdRes.buttonListLinear;
            LinearLayout linear = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if(linear != null) {
                id = IdRes.buttonListFirstButton;
                // The field btnActiveNewFile is filled from IdRes.buttonListFirstButton, and
                // btnActiveNewFolder from IdRes.buttonListSecondButton. The Java names follow the
                // binding while the ids follow the layout, so renaming a field does not change
                // which view it holds.
                ShapeButton btnActiveNewFile = (ShapeButton)ViewBindings.findChildViewById(view, id);
                if(btnActiveNewFile != null) {
                    id = IdRes.buttonListSecondButton;
                    ShapeButton btnActiveNewFolder = (ShapeButton)ViewBindings.findChildViewById(view, id);
                    if(btnActiveNewFolder != null) {
                        id = IdRes.buttonListFrameOne;
                        ShapeFrameLayout frameOne = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
                        if(frameOne != null) {
                            id = IdRes.buttonListFrameTwo;
                            ShapeFrameLayout frameTwo = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
                            if(frameTwo != null) {
                                id = IdRes.buttonListFrameThree;
                                ShapeFrameLayout frameThree = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
                                if(frameThree != null) {
                                    id = IdRes.buttonListFrameFour;
                                    ShapeFrameLayout frameFour = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
                                    if(frameFour != null) {
                                        id = IdRes.buttonListFrameFive;
                                        ShapeFrameLayout frameFive = (ShapeFrameLayout)ViewBindings.findChildViewById(view, id);
                                        if(frameFive != null) {
                                            id = IdRes.buttonListLinearOne;
                                            LinearLayout linearOne = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                            if(linearOne != null) {
                                                id = IdRes.buttonListLinearTwo;
                                                LinearLayout linearTwo = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                if(linearTwo != null) {
                                                    id = IdRes.buttonListDivider;
                                                    // No cast is applied here, so this check only asks
                                                    // that some view with IdRes.buttonListDivider
                                                    // exists. The separator lookup below works the same
                                                    // way.
                                                    View divider = ViewBindings.findChildViewById(view, id);
                                                    if(divider != null) {
                                                        id = IdRes.buttonListProgressBar;
                                                        ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(view, id);
                                                        if(progressBar != null) {
                                                            id = IdRes.buttonListLinearThree;
                                                            LinearLayout linearThree = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                            if(linearThree != null) {
                                                                id = IdRes.buttonListSeparator;
                                                                View separator = ViewBindings.findChildViewById(view, id);
                                                                if(separator != null) {
                                                                    id = IdRes.buttonListListOne;
                                                                    // rvRemoteFiles comes from IdRes.buttonListListOne
                                                                    // and rvLocalFiles from IdRes.buttonListListTwo.
                                                                    // Both are RecyclerView, so swapping the two ids
                                                                    // would compile and put each list in the other
                                                                    // field.
                                                                    RecyclerView rvRemoteFiles = (RecyclerView)ViewBindings.findChildViewById(view, id);
                                                                    if(rvRemoteFiles != null) {
                                                                        id = IdRes.buttonListListTwo;
                                                                        RecyclerView rvLocalFiles = (RecyclerView)ViewBindings.findChildViewById(view, id);
                                                                        if(rvLocalFiles != null) {
                                                                            id = IdRes.buttonListTextOne;
                                                                            TextView textOne = (TextView)ViewBindings.findChildViewById(view, id);
                                                                            if(textOne != null) {
                                                                                id = IdRes.buttonListTextTwo;
                                                                                TextView textTwo = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                if(textTwo != null) {
                                                                                    id = IdRes.buttonListTextThree;
                                                                                    TextView textThree = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                    if(textThree != null) {
                                                                                        id = IdRes.buttonListTextFour;
                                                                                        TextView textFour = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                        if(textFour != null) {
                                                                                            id = IdRes.buttonListTextFive;
                                                                                            TextView textFive = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                            if(textFive != null) {
                                                                                                id = IdRes.buttonListTextSix;
                                                                                                TextView textSix = (TextView)ViewBindings.findChildViewById(view, id);
                                                                                                if(textSix != null) {
                                                                                                    // This line is reached only when all 23 lookups
                                                                                                    // returned non-null. The cast of view assumes the
                                                                                                    // layout root is a ShapeLinearLayout; a different
                                                                                                    // root class throws ClassCastException here even
                                                                                                    // though every child was found.
                                                                                                    return new ButtonListBinding((ShapeLinearLayout)view, frame, linear, btnActiveNewFile, btnActiveNewFolder, frameOne, frameTwo, frameThree, frameFour, frameFive, linearOne, linearTwo, divider, progressBar, linearThree, separator, rvRemoteFiles, rvLocalFiles, textOne, textTwo, textThree, textFour, textFive, textSix);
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

        // getResourceName gives the full name in package:type/entry form, so the message names the
        // view as it appears in resources. For example, if the progress bar is absent, the message
        // ends with the name behind IdRes.buttonListProgressBar. Throwing instead of returning
        // null means a caller never receives a partly filled binding.
        throw new NullPointerException((("Missing required view with ID: ".concat(missingId))));
    }
}
