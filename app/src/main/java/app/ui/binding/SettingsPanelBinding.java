/*
 * Binds the settings_panel layout: inflate creates the view tree and passes its root to bind,
 * which resolves 56 descendant views by id and hands them, with the ShapeLinearLayout root, to a
 * constructor that stores each in a public final field. The lookup order, the field order, the
 * constructor's parameter list, the assignments and the final argument list all follow one
 * sequence, so adding or removing a view means editing each of those places in step. A lookup that
 * finds nothing stops bind with a NullPointerException naming that id, and a view of the wrong
 * type stops it with a ClassCastException. getRoot returns the stored root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.R;
import androidx.viewbinding.ViewBindings;

import com.allen.library.shape.ShapeFrameLayout;
import com.allen.library.shape.ShapeLinearLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Declared final with only final fields, so an instance stays tied to the views it was built with
 * and cannot be extended.
 */
public final class SettingsPanelBinding {
  /**
   * The layout's root view itself, not found by id; bind receives it as rootView and getRoot
   * returns it.
   */
  public final ShapeLinearLayout rootView;

  /**
   * frameLayout1 through frameLayout17 are ShapeFrameLayouts bound to settings_frame_layout_1
   * through settings_frame_layout_17, the first seventeen ids bind searches.
   */
  public final ShapeFrameLayout frameLayout1;

  public final ShapeFrameLayout frameLayout2;

  public final ShapeFrameLayout frameLayout3;

  public final ShapeFrameLayout frameLayout4;

  public final ShapeFrameLayout frameLayout5;

  public final ShapeFrameLayout frameLayout6;

  public final ShapeFrameLayout frameLayout7;

  public final ShapeFrameLayout frameLayout8;

  public final ShapeFrameLayout frameLayout9;

  public final ShapeFrameLayout frameLayout10;

  public final ShapeFrameLayout frameLayout11;

  public final ShapeFrameLayout frameLayout12;

  public final ShapeFrameLayout frameLayout13;

  public final ShapeFrameLayout frameLayout14;

  public final ShapeFrameLayout frameLayout15;

  public final ShapeFrameLayout frameLayout16;

  public final ShapeFrameLayout frameLayout17;

  /**
   * Bound to settings_shape_linear_layout_1 to _3; they share the root's type but are separate
   * descendants of it.
   */
  public final ShapeLinearLayout shapeLinearLayout1;

  public final ShapeLinearLayout shapeLinearLayout2;

  public final ShapeLinearLayout shapeLinearLayout3;

  /**
   * imageView1 through imageView10 are bound to settings_image_view_1 through
   * settings_image_view_10 in that order.
   */
  public final ImageView imageView1;

  public final ImageView imageView2;

  public final ImageView imageView3;

  public final ImageView imageView4;

  public final ImageView imageView5;

  public final ImageView imageView6;

  public final ImageView imageView7;

  public final ImageView imageView8;

  public final ImageView imageView9;

  public final ImageView imageView10;

  /**
   * linearLayout1 through linearLayout11 are bound to settings_linear_layout_1 through
   * settings_linear_layout_11; layoutScreenOptions and layoutRemoteControlPanel are also
   * LinearLayouts but use other ids.
   */
  public final LinearLayout linearLayout1;

  public final LinearLayout linearLayout2;

  public final LinearLayout linearLayout3;

  public final LinearLayout linearLayout4;

  public final LinearLayout linearLayout5;

  public final LinearLayout linearLayout6;

  public final LinearLayout linearLayout7;

  public final LinearLayout linearLayout8;

  public final LinearLayout linearLayout9;

  public final LinearLayout linearLayout10;

  public final LinearLayout linearLayout11;

  /**
   * A plain FrameLayout bound to settings_frame_layout, the only frame-layout id here without a
   * number; its type differs from the numbered ShapeFrameLayout fields.
   */
  public final FrameLayout frameLayout;

  /**
   * SwitchMaterial fields bound to settings_switch_1 and settings_switch_2; they inherit
   * CompoundButton, so their state is read with isChecked.
   */
  public final SwitchMaterial switch1;

  public final SwitchMaterial switch2;

  /**
   * A TextureView's SurfaceTexture becomes available only once the view is attached to a
   * hardware-accelerated window, so holding this reference after bind does not mean it can be
   * drawn into yet.
   */
  public final TextureView textureView;

  /**
   * textView1 through textView5 are bound to settings_text_view_1 through settings_text_view_5.
   */
  public final TextView textView1;

  public final TextView textView2;

  public final TextView textView3;

  public final TextView textView4;

  public final TextView textView5;

  /**
   * frameLayout18 through frameLayout20 continue the settings_frame_layout_ numbering but sit
   * after the text views in every list, not after frameLayout17.
   */
  public final ShapeFrameLayout frameLayout18;

  public final ShapeFrameLayout frameLayout19;

  public final ShapeFrameLayout frameLayout20;

  /**
   * This field and the two after it use ids without the settings_ prefix (layout_screen_options,
   * layout_remote_floating_menu, layout_remote_control_panel); the middle one is a FrameLayout,
   * the other two LinearLayouts.
   */
  public final LinearLayout layoutScreenOptions;

  public final FrameLayout layoutRemoteFloatingMenu;

  public final LinearLayout layoutRemoteControlPanel;

  public SettingsPanelBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeFrameLayout frameLayout1, @NonNull ShapeFrameLayout frameLayout2,
      @NonNull ShapeFrameLayout frameLayout3, @NonNull ShapeFrameLayout frameLayout4,
      @NonNull ShapeFrameLayout frameLayout5, @NonNull ShapeFrameLayout frameLayout6,
      @NonNull ShapeFrameLayout frameLayout7, @NonNull ShapeFrameLayout frameLayout8,
      @NonNull ShapeFrameLayout frameLayout9, @NonNull ShapeFrameLayout frameLayout10,
      @NonNull ShapeFrameLayout frameLayout11, @NonNull ShapeFrameLayout frameLayout12,
      @NonNull ShapeFrameLayout frameLayout13, @NonNull ShapeFrameLayout frameLayout14,
      @NonNull ShapeFrameLayout frameLayout15, @NonNull ShapeFrameLayout frameLayout16,
      @NonNull ShapeFrameLayout frameLayout17, @NonNull ShapeLinearLayout shapeLinearLayout1,
      @NonNull ShapeLinearLayout shapeLinearLayout2, @NonNull ShapeLinearLayout shapeLinearLayout3,
      @NonNull ImageView imageView1, @NonNull ImageView imageView2, @NonNull ImageView imageView3,
      @NonNull ImageView imageView4, @NonNull ImageView imageView5, @NonNull ImageView imageView6,
      @NonNull ImageView imageView7, @NonNull ImageView imageView8, @NonNull ImageView imageView9,
      @NonNull ImageView imageView10, @NonNull LinearLayout linearLayout1,
      @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3,
      @NonNull LinearLayout linearLayout4, @NonNull LinearLayout linearLayout5,
      @NonNull LinearLayout linearLayout6, @NonNull LinearLayout linearLayout7,
      @NonNull LinearLayout linearLayout8, @NonNull LinearLayout linearLayout9,
      @NonNull LinearLayout linearLayout10, @NonNull LinearLayout linearLayout11,
      @NonNull FrameLayout frameLayout, @NonNull SwitchMaterial switch1,
      @NonNull SwitchMaterial switch2, @NonNull TextureView textureView, @NonNull TextView textView1,
      @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4,
      @NonNull TextView textView5, @NonNull ShapeFrameLayout frameLayout18,
      @NonNull ShapeFrameLayout frameLayout19, @NonNull ShapeFrameLayout frameLayout20,
      @NonNull LinearLayout layoutScreenOptions, @NonNull FrameLayout layoutRemoteFloatingMenu,
      @NonNull LinearLayout layoutRemoteControlPanel) {
    this.rootView = rootView;
    this.frameLayout1 = frameLayout1;
    this.frameLayout2 = frameLayout2;
    this.frameLayout3 = frameLayout3;
    this.frameLayout4 = frameLayout4;
    this.frameLayout5 = frameLayout5;
    this.frameLayout6 = frameLayout6;
    this.frameLayout7 = frameLayout7;
    this.frameLayout8 = frameLayout8;
    this.frameLayout9 = frameLayout9;
    this.frameLayout10 = frameLayout10;
    this.frameLayout11 = frameLayout11;
    this.frameLayout12 = frameLayout12;
    this.frameLayout13 = frameLayout13;
    this.frameLayout14 = frameLayout14;
    this.frameLayout15 = frameLayout15;
    this.frameLayout16 = frameLayout16;
    this.frameLayout17 = frameLayout17;
    this.shapeLinearLayout1 = shapeLinearLayout1;
    this.shapeLinearLayout2 = shapeLinearLayout2;
    this.shapeLinearLayout3 = shapeLinearLayout3;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.imageView10 = imageView10;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.linearLayout6 = linearLayout6;
    this.linearLayout7 = linearLayout7;
    this.linearLayout8 = linearLayout8;
    this.linearLayout9 = linearLayout9;
    this.linearLayout10 = linearLayout10;
    this.linearLayout11 = linearLayout11;
    this.frameLayout = frameLayout;
    this.switch1 = switch1;
    this.switch2 = switch2;
    this.textureView = textureView;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.frameLayout18 = frameLayout18;
    this.frameLayout19 = frameLayout19;
    this.frameLayout20 = frameLayout20;
    this.layoutScreenOptions = layoutScreenOptions;
    this.layoutRemoteFloatingMenu = layoutRemoteFloatingMenu;
    this.layoutRemoteControlPanel = layoutRemoteControlPanel;
  }

  /**
   * Returns the same root passed to bind, already typed as ShapeLinearLayout so callers need no
   * cast.
   */
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so parent can still supply LayoutParams while inflate returns the
   * layout's own root rather than parent; bind needs that root, since its cast and lookups are
   * relative to it.
   */
  @NonNull
  public static SettingsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_panel, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; passing null with attachToParent true throws
      // NullPointerException here, after inflation has already run.
      parent.addView(root);
    }
    // bind runs on the inflated root whether or not it was attached, so attaching does not change
    // which views are found.
    return bind(root);
  }

  /**
   * Works on any tree with these ids, inflated here or elsewhere; each of the 56 findChildViewById
   * calls searches the tree below rootView, so binding once and reusing the result avoids
   * repeating that work.
   */
  @NonNull
  public static SettingsPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error message can name the missing view.
    int id;
    // A failed lookup breaks from this block straight to the throw, skipping the constructor call,
    // with id left at the view that was not found; since lookups stop there, only the first
    // missing id in this order is reported even when several are absent.
    missingId: {
      // Worked case: if settings_frame_layout_1 and settings_frame_layout_2 are found but
      // settings_frame_layout_3 is missing, id holds settings_frame_layout_3 at the break and the
      // message names it; settings_frame_layout_4 onwards are never searched.
      id = R.id.settings_frame_layout_1;
      ShapeFrameLayout frameLayout1 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout1 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_2;
      ShapeFrameLayout frameLayout2 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_3;
      ShapeFrameLayout frameLayout3 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_4;
      ShapeFrameLayout frameLayout4 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout4 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_5;
      ShapeFrameLayout frameLayout5 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout5 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_6;
      ShapeFrameLayout frameLayout6 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout6 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_7;
      ShapeFrameLayout frameLayout7 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout7 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_8;
      ShapeFrameLayout frameLayout8 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout8 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_9;
      ShapeFrameLayout frameLayout9 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout9 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_10;
      ShapeFrameLayout frameLayout10 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout10 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_11;
      ShapeFrameLayout frameLayout11 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout11 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_12;
      ShapeFrameLayout frameLayout12 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout12 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_13;
      ShapeFrameLayout frameLayout13 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout13 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_14;
      ShapeFrameLayout frameLayout14 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout14 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_15;
      ShapeFrameLayout frameLayout15 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout15 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_16;
      ShapeFrameLayout frameLayout16 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout16 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_17;
      ShapeFrameLayout frameLayout17 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout17 == null) {
        break missingId;
      }

      // The shape linear layouts come after all seventeen numbered frame layouts, so a missing one
      // is reported only once those are all present.
      id = R.id.settings_shape_linear_layout_1;
      ShapeLinearLayout shapeLinearLayout1 = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shapeLinearLayout1 == null) {
        break missingId;
      }

      id = R.id.settings_shape_linear_layout_2;
      ShapeLinearLayout shapeLinearLayout2 = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shapeLinearLayout2 == null) {
        break missingId;
      }

      id = R.id.settings_shape_linear_layout_3;
      ShapeLinearLayout shapeLinearLayout3 = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shapeLinearLayout3 == null) {
        break missingId;
      }

      // Each cast assumes the found view is an ImageView or subclass; a view of another type under
      // this id throws ClassCastException, which bypasses the missing-view message.
      id = R.id.settings_image_view_1;
      ImageView imageView1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_2;
      ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_3;
      ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_4;
      ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_5;
      ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_6;
      ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_7;
      ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_8;
      ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_9;
      ImageView imageView9 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.settings_image_view_10;
      ImageView imageView10 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      // Casts accept subclasses, so any view extending LinearLayout satisfies these eleven
      // lookups.
      id = R.id.settings_linear_layout_1;
      LinearLayout linearLayout1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_2;
      LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_3;
      LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_4;
      LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_5;
      LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_6;
      LinearLayout linearLayout6 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_7;
      LinearLayout linearLayout7 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_8;
      LinearLayout linearLayout8 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout8 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_9;
      LinearLayout linearLayout9 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout9 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_10;
      LinearLayout linearLayout10 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout10 == null) {
        break missingId;
      }

      id = R.id.settings_linear_layout_11;
      LinearLayout linearLayout11 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout11 == null) {
        break missingId;
      }

      // settings_frame_layout without a suffix is a separate id from settings_frame_layout_1 to
      // _20; the cast here expects FrameLayout.
      id = R.id.settings_frame_layout;
      FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // A plain Switch under this id is not enough; the cast requires SwitchMaterial or a
      // subclass.
      id = R.id.settings_switch_1;
      SwitchMaterial switch1 = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      id = R.id.settings_switch_2;
      SwitchMaterial switch2 = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
      if (switch2 == null) {
        break missingId;
      }

      // bind only casts and stores this view; it attaches no listener to it.
      id = R.id.settings_texture_view;
      TextureView textureView = (TextureView) ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      // The five text views are searched after the texture view; with settings_texture_view
      // missing, none of settings_text_view_1 to _5 are checked.
      id = R.id.settings_text_view_1;
      TextView textView1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.settings_text_view_2;
      TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.settings_text_view_3;
      TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.settings_text_view_4;
      TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.settings_text_view_5;
      TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // The id numbering resumes at 18 here; moving these three lookups above the text views would
      // change only which id is reported when several are missing, not the result of a successful
      // bind.
      id = R.id.settings_frame_layout_18;
      ShapeFrameLayout frameLayout18 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout18 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_19;
      ShapeFrameLayout frameLayout19 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout19 == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout_20;
      ShapeFrameLayout frameLayout20 = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout20 == null) {
        break missingId;
      }

      // R.id values are shared by all layouts, so if another layout still declares one of these
      // ids, deleting it from settings_panel compiles but makes bind throw the missing-view error
      // at runtime.
      id = R.id.layout_screen_options;
      LinearLayout layoutScreenOptions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutScreenOptions == null) {
        break missingId;
      }

      id = R.id.layout_remote_floating_menu;
      FrameLayout layoutRemoteFloatingMenu = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutRemoteFloatingMenu == null) {
        break missingId;
      }

      id = R.id.layout_remote_control_panel;
      LinearLayout layoutRemoteControlPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutRemoteControlPanel == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException unless the layout root is a ShapeLinearLayout;
      // the 56 arguments follow the lookup order exactly, matching the constructor's parameter
      // order.
      return new SettingsPanelBinding((ShapeLinearLayout) rootView, frameLayout1, frameLayout2,
          frameLayout3, frameLayout4, frameLayout5, frameLayout6, frameLayout7, frameLayout8,
          frameLayout9, frameLayout10, frameLayout11, frameLayout12, frameLayout13, frameLayout14,
          frameLayout15, frameLayout16, frameLayout17, shapeLinearLayout1, shapeLinearLayout2,
          shapeLinearLayout3, imageView1, imageView2, imageView3, imageView4, imageView5, imageView6,
          imageView7, imageView8, imageView9, imageView10, linearLayout1, linearLayout2,
          linearLayout3, linearLayout4, linearLayout5, linearLayout6, linearLayout7, linearLayout8,
          linearLayout9, linearLayout10, linearLayout11, frameLayout, switch1, switch2, textureView,
          textView1, textView2, textView3, textView4, textView5, frameLayout18, frameLayout19,
          frameLayout20, layoutScreenOptions, layoutRemoteFloatingMenu, layoutRemoteControlPanel);
    }
    // getResourceName turns id into its package:type/entry name, e.g. ending in
    // id/settings_frame_layout_3 for the worked case above, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never get a partly bound panel; bind either returns all 56 views
    // or none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
