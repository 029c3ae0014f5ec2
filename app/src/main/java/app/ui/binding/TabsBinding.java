/*
 * Binds the tabs layout, rooted at a LinearLayout, to seventeen child views. These are eight
 * FragmentContainerView slots, a TabLayout, a ViewPager2, a progress indicator, title and subtitle
 * text, and several frames and layouts. inflate builds the layout, with or without a parent, and
 * passes its root to bind. bind looks up each child by id in a fixed order and throws at the first
 * one that is absent. The binding holds only final references to these views, and getRoot returns
 * the same root that bind was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;
import com.allen.library.shape.ShapeTextView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class TabsBinding {

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final FragmentContainerView fragmentContainer1;

    @NonNull
    public final FragmentContainerView fragmentContainer2;

    @NonNull
    public final FragmentContainerView fragmentContainer3;

    @NonNull
    public final FragmentContainerView fragmentContainer4;

    @NonNull
    public final FragmentContainerView fragmentContainer5;

    @NonNull
    public final FragmentContainerView fragmentContainer6;

    @NonNull
    public final FragmentContainerView fragmentContainer7;

    @NonNull
    public final FragmentContainerView fragmentContainer8;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final LinearProgressIndicator progressIndicator;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final ShapeTextView titleText;

    @NonNull
    public final ShapeFrameLayout headerFrame;

    @NonNull
    public final ShapeLinearLayout footerLayout;

    /**
     * bind fills these by position. The eight FragmentContainerView parameters share one type, so
     * fragmentContainer1 to fragmentContainer8 must keep matching order here and in bind or the
     * slots swap silently. No argument is checked for null.
     */
    public TabsBinding(@NonNull LinearLayout rootLayout,
                       @NonNull ShapeFrameLayout headerFrame,
                       @NonNull FragmentContainerView fragmentContainer1,
                       @NonNull FragmentContainerView fragmentContainer2,
                       @NonNull FragmentContainerView fragmentContainer3,
                       @NonNull FragmentContainerView fragmentContainer4,
                       @NonNull FragmentContainerView fragmentContainer5,
                       @NonNull FragmentContainerView fragmentContainer6,
                       @NonNull FragmentContainerView fragmentContainer7,
                       @NonNull FragmentContainerView fragmentContainer8,
                       @NonNull TabLayout tabLayout,
                       @NonNull ShapeTextView titleText,
                       @NonNull TextView subtitleText,
                       @NonNull LinearLayout contentLayout,
                       @NonNull LinearProgressIndicator progressIndicator,
                       @NonNull ViewPager2 viewPager,
                       @NonNull FrameLayout overlayFrame,
                       @NonNull ShapeLinearLayout footerLayout) {
        this.rootLayout = rootLayout;
        this.overlayFrame = overlayFrame;
        this.fragmentContainer1 = fragmentContainer1;
        this.fragmentContainer2 = fragmentContainer2;
        this.fragmentContainer3 = fragmentContainer3;
        this.fragmentContainer4 = fragmentContainer4;
        this.fragmentContainer5 = fragmentContainer5;
        this.fragmentContainer6 = fragmentContainer6;
        this.fragmentContainer7 = fragmentContainer7;
        this.fragmentContainer8 = fragmentContainer8;
        this.tabLayout = tabLayout;
        this.progressIndicator = progressIndicator;
        this.viewPager = viewPager;
        this.contentLayout = contentLayout;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.headerFrame = headerFrame;
        this.footerLayout = footerLayout;
    }

    @NonNull
    public static TabsBinding bind(@NonNull View root) {
        // Holds the id being searched; after a break it is still the id of the first missing view,
        // used for the exception message.
        int id;
        // Any missing view leaves the block with its id set for the error message.
        missingId:
        {
            // headerFrame is the view with id bottomFrame, so the layout must define that id. It
            // is the first lookup, so its absence is reported before anything else is searched.
            id = R.id.bottomFrame;
            // findChildViewById searches below root, not root itself. The cast throws
            // ClassCastException if the view with this id is not a ShapeFrameLayout.
            ShapeFrameLayout headerFrame = (ShapeFrameLayout) ViewBindings.findChildViewById(root, id);
            if (headerFrame == null) {
                break missingId;
            }

            // The eight containers are searched one after another. A missing fragmentContainer5,
            // for example, is reported after one to four were found, and no later id is searched.
            id = R.id.fragmentContainer1;
            FragmentContainerView fragmentContainer1 = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
            if (fragmentContainer1 == null) {
                break missingId;
            }

            id = R.id.fragmentContainer2;
            FragmentContainerView fragmentContainer2 = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
            if (fragmentContainer2 == null) {
                break missingId;
            }

            id = R.id.fragmentContainer3;
            FragmentContainerView fragmentContainer3 = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
            if (fragmentContainer3 == null) {
                break missingId;
            }

            id = R.id.fragmentContainer4;
            FragmentContainerView fragmentContainer4 = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
            if (fragmentContainer4 == null) {
                break missingId;
            }

            id = R.id.fragmentContainer5;
            FragmentContainerView fragmentContainer5 = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
            if (fragmentContainer5 == null) {
                break missingId;
            }

            id = R.id.fragmentContainer6;
            FragmentContainerView fragmentContainer6 = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
            if (fragmentContainer6 == null) {
                break missingId;
            }

            id = R.id.fragmentContainer7;
            FragmentContainerView fragmentContainer7 = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
            if (fragmentContainer7 == null) {
                break missingId;
            }

            id = R.id.fragmentContainer8;
            FragmentContainerView fragmentContainer8 = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
            if (fragmentContainer8 == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(root, id);
            if (tabLayout == null) {
                break missingId;
            }

            // titleText is found under the id tabTitleText, and subtitleText, below, under
            // hintText; these ids, not the field names, are what the layout must define.
            id = R.id.tabTitleText;
            ShapeTextView titleText = (ShapeTextView) ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.hintText;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(root, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.contentLayout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.progressIndicator;
            // The progress view must be a LinearProgressIndicator or a subclass, or this cast
            // throws.
            LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(root, id);
            if (progressIndicator == null) {
                break missingId;
            }

            // viewPager is looked up after the containers and tab layout. Lookup order has no
            // effect on nesting, since every search covers the whole subtree below root.
            id = R.id.viewPager;
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(root, id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.overlayFrame;
            FrameLayout overlayFrame = (FrameLayout) ViewBindings.findChildViewById(root, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = R.id.footerLayout;
            ShapeLinearLayout footerLayout = (ShapeLinearLayout) ViewBindings.findChildViewById(root, id);
            if (footerLayout == null) {
                break missingId;
            }

            // Reached only after all seventeen lookups succeed. root is cast to LinearLayout, so
            // another root type fails with ClassCastException.
            return new TabsBinding((LinearLayout) root, headerFrame, fragmentContainer1, fragmentContainer2,
                    fragmentContainer3, fragmentContainer4, fragmentContainer5, fragmentContainer6,
                    fragmentContainer7, fragmentContainer8, tabLayout, titleText,
                    subtitleText, contentLayout, progressIndicator, viewPager,
                    overlayFrame, footerLayout);
        }
        // getResourceName gives package:type/entry; a tree without tabLayout yields a message
        // ending in :id/tabLayout.
        String missingId = root.getResources().getResourceName(id);
        // Throwing keeps bind's @NonNull result true for every normal return.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TabsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no LayoutParams from its layout attributes. false keeps
        // the overload below from calling addView on null.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the tabs root rather than parent, as bind
        // expects.
        View root = inflater.inflate(R.layout.tabs, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching, so a missing view throws with the root already in parent.
        return bind(root);
    }

    /**
     * Returns the root that bind received, with no lookup.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

}
