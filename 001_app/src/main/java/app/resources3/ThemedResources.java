package app.resources3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import l0.a_2;

import s.i0_2;

/**
 * Static helpers returning a color state list or a drawable for a resource id.
 */
public abstract class ThemedResources {

   public static ColorStateList getTintList(Context context, int resId) {
      return a_2.c(context, resId);
   }

   public static Drawable getDrawable(Context context, int resId) {
      return i0_2.h().j(context, resId);
   }
}
