/*
 * Binds the manual pairing panel. bind looks up the code field, the host field and the pair button
 * under the given root, in that order, inside a labelled block. The first lookup that returns null
 * breaks out with its id still held in id, so the thrown NullPointerException names the missing
 * resource.
 */
package com.bramerio.adbassist.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.bramerio.adbassist.R;

/** Binding for layout_pair_panel, the manual pairing row included by activity_main. */
public final class LayoutPairPanelBinding {
  private final LinearLayout rootView;

  public final EditText manualCodeInput;

  public final EditText manualHostInput;

  public final View pairButton;

  private LayoutPairPanelBinding(@NonNull LinearLayout rootView, @NonNull EditText manualCodeInput,
      @NonNull EditText manualHostInput, @NonNull View pairButton) {
    this.rootView = rootView;
    this.manualCodeInput = manualCodeInput;
    this.manualHostInput = manualHostInput;
    this.pairButton = pairButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPairPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.manual_code_input;
      EditText manualCodeInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (manualCodeInput == null) {
        break missingId;
      }

      id = R.id.manual_host_input;
      EditText manualHostInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (manualHostInput == null) {
        break missingId;
      }

      id = R.id.pair_button;
      View pairButton = ViewBindings.findChildViewById(rootView, id);
      if (pairButton == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type fails here with a
      // ClassCastException rather than the missing-id message.
      return new LayoutPairPanelBinding((LinearLayout) rootView, manualCodeInput, manualHostInput,
          pairButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
