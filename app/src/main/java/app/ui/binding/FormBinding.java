/*
 * Wraps an already-inflated form layout: bind resolves five views below a LinearLayout root by id
 * and passes them, with the root, to the constructor, which stores them in public final fields.
 * Lookups stop at the first id not found and throw a NullPointerException naming it, so a
 * FormBinding built by bind never holds a null view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.R;
import androidx.viewbinding.ViewBindings;

import com.allen.library.shape.ShapeLinearLayout;

public final class FormBinding {
  public final LinearLayout rootView;

  public final ShapeLinearLayout shapeLinearLayout;

  public final EditText editText1;

  public final EditText editText2;

  public final FrameLayout frameLayout1;

  public final FrameLayout frameLayout2;

  public FormBinding(@NonNull LinearLayout rootView, @NonNull ShapeLinearLayout shapeLinearLayout,
      @NonNull EditText editText1, @NonNull EditText editText2, @NonNull FrameLayout frameLayout1,
      @NonNull FrameLayout frameLayout2) {
    this.rootView = rootView;
    this.shapeLinearLayout = shapeLinearLayout;
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.frameLayout1 = frameLayout1;
    this.frameLayout2 = frameLayout2;
  }

  @NonNull
  public static FormBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error message can name the missing view.
    int id;
    // Breaking out skips the return and reaches the throw with id still holding the failed lookup;
    // e.g. if form_edit_text_1 is found but form_edit_text_2 is not, the message names
    // form_edit_text_2 and later ids are never searched.
    missingId: {
      id = R.id.form_shape_linear_layout;
      ShapeLinearLayout shapeLinearLayout = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shapeLinearLayout == null) {
        break missingId;
      }

      id = R.id.form_edit_text_1;
      EditText editText1 = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = R.id.form_edit_text_2;
      EditText editText2 = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editText2 == null) {
        break missingId;
      }

      id = R.id.form_frame_layout_1;
      FrameLayout frameLayout1 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout1 == null) {
        break missingId;
      }

      id = R.id.form_frame_layout_2;
      FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless rootView is a LinearLayout.
      return new FormBinding((LinearLayout) rootView, shapeLinearLayout, editText1, editText2,
          frameLayout1, frameLayout2);
    }
    // getResourceName yields the package:type/entry name, so the message shows the id's name
    // rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
