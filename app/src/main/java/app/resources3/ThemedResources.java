/*
 * Static shortcuts for loading a color state list and a drawable by resource id.
 */
package app.resources3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

public abstract class ThemedResources {

   public static ColorStateList getTintList(Context context, int resId) {
      return ContextCompat.getColorStateList(context, resId);
   }

   public static Drawable getDrawable(Context context, int resId) {
      // Goes through appcompat's ResourceManagerInternal singleton rather than the Context.
      return ResourceManagerInternal.get().getDrawable(context, resId);
   }
}
