/*
 * Static drawable helpers that cover platform version differences. They layer a scaled inner
 * drawable over another, tint and mutate, edit state-set arrays, read the root attributes of an
 * XML resource, set outline paths and ripple radii, and build tint color filters. The
 * checked-state helpers work as a pair: removeCheckedState leaves zero slots, and addCheckedState
 * fills those first.
 */
package app.graphics;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;


public abstract class DrawableCompat {
    // Stacks inner on top of drawable, centered and scaled down to fit while keeping its aspect ratio.
    public static Drawable insetLayer(Drawable drawable, Drawable inner) {
        if (drawable == null) {
            return inner;
        }
        if (inner == null) {
            return drawable;
        }
        LayerDrawable batteryWrapper = new LayerDrawable(new Drawable[]{drawable, inner});
        int width;
        int height;
        // An inner drawable that reports -1, meaning no intrinsic size, is stretched to the outer
        // drawable's full intrinsic size; one that already fits keeps its own size.
        if (inner.getIntrinsicWidth() == -1 || inner.getIntrinsicHeight() == -1) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        } else if (inner.getIntrinsicWidth() > drawable.getIntrinsicWidth() || inner.getIntrinsicHeight() > drawable.getIntrinsicHeight()) {
            // An inner drawable larger on either axis is scaled to fit along its limiting side:
            // with outer 24x24 and inner 48x32 the aspect is 1.5, which is at least 1, so the size
            // becomes 24x16.
            float aspectRatio = (float) inner.getIntrinsicWidth() / inner.getIntrinsicHeight();
            if (aspectRatio >= (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()) {
                width = drawable.getIntrinsicWidth();
                height = (int) (width / aspectRatio);
            } else {
                height = drawable.getIntrinsicHeight();
                width = (int) (height * aspectRatio);
            }
        } else {
            width = inner.getIntrinsicWidth();
            height = inner.getIntrinsicHeight();
        }
        // API 23 and later size layer 1 and apply gravity 17; older versions get equal insets
        // instead, 0 horizontally and 4 vertically in the 24x16 example.
        if (Build.VERSION.SDK_INT >= 23) {
            batteryWrapper.setLayerSize(1, width, height);
            batteryWrapper.setLayerGravity(1, 17);
        } else {
            int insetX = (drawable.getIntrinsicWidth() - width) / 2;
            int insetY = (drawable.getIntrinsicHeight() - height) / 2;
            batteryWrapper.setLayerInset(1, insetX, insetY, insetX, insetY);
        }
        return batteryWrapper;
    }

    public static Drawable tint(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        return tintImpl(drawable, tint, mode, false);
    }

    public static Drawable tintCompat(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        return tintImpl(drawable, tint, mode, Build.VERSION.SDK_INT < 23);
    }

    public static Drawable tintImpl(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode, boolean forceMutate) {
        if (drawable == null) {
            return null;
        }
        if (tint != null) {
            // Mutating the wrapped drawable keeps tint mode changes from reaching other drawables
            // that share its constant state.
            drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
            if (tintMode != null) {
                androidx.core.graphics.drawable.DrawableCompat.setTintMode(drawable, tintMode);
            }
        } else if (forceMutate) {
            // With no tint, only tintCompat below API 23 forces a mutate; otherwise the drawable
            // is returned as is.
            drawable.mutate();
        }
        return drawable;
    }

    public static int[] addCheckedState(int[] stateSet) {
        // Returns the same array if 16842912 is already present. Otherwise a copy reuses the first
        // 0 slot, so {5, 0} becomes {5, 16842912}, and only when there is no 0 slot does the copy
        // grow by one.
        for (int i = 0; i < stateSet.length; i++) {
            int state = stateSet[i];
            if (state == 16842912) {
                return stateSet;
            }
            if (state == 0) {
                int[] newSet = stateSet.clone();
                newSet[i] = 16842912;
                return newSet;
            }
        }
        int[] newSet2 = Arrays.copyOf(stateSet, stateSet.length + 1);
        newSet2[stateSet.length] = 16842912;
        return newSet2;
    }

    public static int[] removeCheckedState(int[] stateSet) {
        // The result keeps the input length, so each removed entry leaves a trailing 0: {1,
        // 16842912, 2} becomes {1, 2, 0}.
        int[] newSet = new int[stateSet.length];
        int newIndex = 0;
        for (int oldState : stateSet) {
            if (oldState != 16842912) {
                newSet[newIndex] = oldState;
                newIndex++;
            }
        }
        return newSet;
    }

    public static AttributeSet getXmlAttributeSet(Context context, int resId, CharSequence tag) {
        try {
            XmlPullParser parser = context.getResources().getXml(resId);
            int type;
            // Skips ahead to the first START_TAG (2) or END_DOCUMENT (1); reaching the end first
            // means the resource has no root element.
            do {
                type = parser.next();
            } while (type != 2 && type != 1);
            if (type != 2) {
                throw new XmlPullParserException("No start tag found");
            } else if (TextUtils.equals(parser.getName(), tag)) {
                return Xml.asAttributeSet(parser);
            } else {
                throw new XmlPullParserException("Must have a <" + tag + "> start tag");
            }
        } catch (XmlPullParserException | IOException e) {
            // Parser and IO exceptions, including the two thrown above, are rethrown as
            // Resources.NotFoundException with the resource id in hex and the original cause
            // attached.
            Resources.NotFoundException notFoundException = new Resources.NotFoundException("Can't load badge resource ID #0x" + Integer.toHexString(resId));
            notFoundException.initCause(e);
            throw notFoundException;
        }
    }

    public static void setOutlinePath(Outline outline, Path path) {
        // API 30 accepts any path. Below API 29, the path is set only when isConvex reports true,
        // so non-convex paths leave the outline untouched.
        if (Build.VERSION.SDK_INT >= 30) {
            outline.setPath(path);
        } else if (Build.VERSION.SDK_INT >= 29) {
            try {
                outline.setConvexPath(path);
            } catch (IllegalArgumentException ignored) {
                // setConvexPath rejects non-convex paths; the outline is left unchanged.
            }
        } else if (path.isConvex()) {
            outline.setConvexPath(path);
        }
    }

    public static void setRippleRadius(RippleDrawable drawable, int radius) {
        if (Build.VERSION.SDK_INT >= 23) {
            drawable.setRadius(radius);
            return;
        }
        // Before API 23, the hidden setMaxRadius method is called by reflection, and any failure
        // to find or invoke it becomes an IllegalStateException.
        try {
            RippleDrawable.class.getDeclaredMethod("setMaxRadius", Integer.TYPE).invoke(drawable, Integer.valueOf(radius));
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            throw new IllegalStateException("Couldn't set RippleDrawable radius", e);
        }
    }

    public static void setColorFilterCompat(Drawable drawable, int tintColor) {
        // A color of 0 clears the tint. API 21 alone uses an SRC_IN color filter; other versions
        // go through the androidx tint calls.
        boolean hasTint = tintColor != 0;
        if (Build.VERSION.SDK_INT == 21) {
            if (hasTint) {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(null);
            }
        } else if (hasTint) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tintColor);
        } else {
            androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, null);
        }
    }

    public static PorterDuffColorFilter createColorFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (tint == null || mode == null) {
            return null;
        }
        // The color is taken for the drawable's current state, falling back to 0 when the list has
        // no entry for that state.
        int color = tint.getColorForState(drawable.getState(), 0);
        return new PorterDuffColorFilter(color, mode);
    }
}
