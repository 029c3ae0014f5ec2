// Part of the stand-in for SuperTextView's shape views (com.allen.library.shape), which no registry
// here serves: reads a view's shape attributes (res/values/attrs_shape.xml of this module) and sets
// the shape they describe as its background, with its own colours when pressed and when disabled.
package com.allen.library.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

final class ShapeBackground {
    private static final String[] NAMES = {"shapeSolidColor", "shapePressedColor", "shapeDisabledColor",
            "shapeStrokeColor", "shapeStrokeWidth", "shapeCornersRadius", "shapeType"};

    private ShapeBackground() {
    }

    static void apply(View view, AttributeSet attrs) {
        if (attrs == null) return;
        Context ctx = view.getContext();
        long[] sorted = new long[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            int id = ctx.getResources().getIdentifier(NAMES[i], "attr", ctx.getPackageName());
            if (id == 0) return;
            sorted[i] = ((long) id << 8) | i; // obtainStyledAttributes wants the ids in ascending order
        }
        Arrays.sort(sorted);
        int[] ids = new int[NAMES.length];
        int[] at = new int[NAMES.length]; // at[name index] = index in ids
        for (int i = 0; i < sorted.length; i++) {
            ids[i] = (int) (sorted[i] >> 8);
            at[(int) (sorted[i] & 0xff)] = i;
        }
        TypedArray a = ctx.obtainStyledAttributes(attrs, ids);
        try {
            boolean any = false;
            for (int i = 0; i < ids.length; i++) any |= a.hasValue(i);
            if (!any) return;
            int solid = a.getColor(at[0], 0);
            int pressed = a.getColor(at[1], darker(solid));
            int disabled = a.getColor(at[2], (solid & 0x00ffffff) | ((solid >>> 25) << 24)); // half the alpha
            int strokeColor = a.getColor(at[3], 0);
            int strokeWidth = a.getDimensionPixelSize(at[4], 0);
            float radius = a.getDimension(at[5], 0f);
            int type = a.getInt(at[6], 0);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{-android.R.attr.state_enabled}, shape(type, disabled, strokeColor, strokeWidth, radius));
            states.addState(new int[]{android.R.attr.state_pressed}, shape(type, pressed, strokeColor, strokeWidth, radius));
            states.addState(new int[0], shape(type, solid, strokeColor, strokeWidth, radius));
            view.setBackground(states);
        } finally {
            a.recycle();
        }
    }

    private static GradientDrawable shape(int type, int color, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(type == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        d.setColor(color);
        if (strokeWidth > 0) d.setStroke(strokeWidth, strokeColor);
        if (type != 1) d.setCornerRadius(radius);
        return d;
    }

    private static int darker(int color) {
        int r = (color >> 16 & 0xff) * 4 / 5, g = (color >> 8 & 0xff) * 4 / 5, b = (color & 0xff) * 4 / 5;
        return (color & 0xff000000) | r << 16 | g << 8 | b;
    }
}
