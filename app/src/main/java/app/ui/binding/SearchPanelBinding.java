/*
 * Binds the search_panel layout: inflate creates the view tree and hands its root to bind, which
 * resolves thirteen descendant views by id and stores them, with the ShapeLinearLayout root, in
 * public final fields. bind searches ids in one fixed order inside a labeled block, and the first
 * id that is not found ends the bind with a NullPointerException naming it. Callers holding an
 * already-inflated tree can call bind directly; getRoot returns the stored root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import androidx.viewbinding.ViewBindings;

import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;

public final class SearchPanelBinding {
  public final ShapeLinearLayout rootView;

  public final ShapeLinearLayout shapeLinearLayout1;

  public final ShapeFrameLayout frameLayout1;

  public final ShapeFrameLayout frameLayout2;

  public final ShapeFrameLayout frameLayout3;

  public final ShapeFrameLayout frameLayout4;

  public final ShapeFrameLayout frameLayout5;

  public final EditText editText;

  public final LinearLayout linearLayout1;

  public final RecyclerView recyclerView;

  public final LinearLayout linearLayout2;

  public final ShapeFrameLayout frameLayout6;

  public final ScrollView scrollView;

  public final TextView textView;

  public SearchPanelBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeLinearLayout shapeLinearLayout1, @NonNull ShapeFrameLayout frameLayout1,
      @NonNull ShapeFrameLayout frameLayout2, @NonNull ShapeFrameLayout frameLayout3,
      @NonNull ShapeFrameLayout frameLayout4, @NonNull ShapeFrameLayout frameLayout5,
      @NonNull EditText editText, @NonNull LinearLayout linearLayout1,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout linearLayout2,
      @NonNull ShapeFrameLayout frameLayout6, @NonNull ScrollView scrollView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.shapeLinearLayout1 = shapeLinearLayout1;
    this.frameLayout1 = frameLayout1;
    this.frameLayout2 = frameLayout2;
    this.frameLayout3 = frameLayout3;
    this.frameLayout4 = frameLayout4;
    this.frameLayout5 = frameLayout5;
    this.editText = editText;
    this.linearLayout1 = linearLayout1;
    this.recyclerView = recyclerView;
    this.linearLayout2 = linearLayout2;
    this.frameLayout6 = frameLayout6;
    this.scrollView = scrollView;
    this.textView = textView;
  }

  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToParent false still lets parent supply LayoutParams but makes inflate
   * return the layout's own root rather than parent, which is what bind needs; the root is added
   * to parent afterwards only when asked.
   */
  @NonNull
  public static SearchPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_panel, parent, false);
    if (attachToParent) {
      // Here parent must be non-null; passing null with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each findChildViewById call searches the tree below rootView, so thirteen searches run per
   * bind; binding once and keeping the result avoids repeating them.
   */
  @NonNull
  public static SearchPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error message can name the missing view.
    int id;
    // A break jumps past the return to the throw with id set to the lookup that failed; e.g. with
    // search_edit_text absent but all earlier views present, the message names search_edit_text
    // and search_linear_layout_1 onwards are never looked up.
    missingId: {
      id = R.id.search_shape_linear_layout_1;
      ShapeLinearLayout shapeLinearLayout1 = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shapeLinearLayout1 == null) {
        break missingId;
      }

      id = R.id.search_frame_layout_1;
      // Each cast assumes the id's view has exactly this type or a subtype; another type throws
      // ClassCastException instead of the missing-view error.
      ShapeFrameLayout frameLayout1 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout1 == null) {
        break missingId;
      }

      id = R.id.search_frame_layout_2;
      ShapeFrameLayout frameLayout2 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.id.search_frame_layout_3;
      ShapeFrameLayout frameLayout3 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.search_frame_layout_4;
      ShapeFrameLayout frameLayout4 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout4 == null) {
        break missingId;
      }

      id = R.id.search_frame_layout_5;
      ShapeFrameLayout frameLayout5 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout5 == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      EditText editText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.search_linear_layout_1;
      LinearLayout linearLayout1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.search_recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_linear_layout_2;
      LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.search_frame_layout_6;
      ShapeFrameLayout frameLayout6 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout6 == null) {
        break missingId;
      }

      id = R.id.search_scroll_view;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.search_text_view;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException unless the root is a ShapeLinearLayout; the
      // arguments follow the lookup order, which is also the constructor's parameter order.
      return new SearchPanelBinding((ShapeLinearLayout) rootView, shapeLinearLayout1, frameLayout1,
          frameLayout2, frameLayout3, frameLayout4, frameLayout5, editText, linearLayout1,
          recyclerView, linearLayout2, frameLayout6, scrollView, textView);
    }
    // getResourceName returns the package:type/entry form, so the error shows the id's name, not
    // its integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
