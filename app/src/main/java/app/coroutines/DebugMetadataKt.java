/*
 * Builds a StackTraceElement for a continuation from its DebugMetadata annotation and its private
 * label field, both read by reflection. The class name is prefixed with the module name when one
 * can be resolved.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.DebugMetadata;

import java.lang.reflect.Field;

import kotlin.jvm.internal.Intrinsics;


public abstract class DebugMetadataKt {
    public static final DebugMetadata getDebugMetadata(BaseContinuation baseContinuation) {
        return baseContinuation.getClass().getAnnotation(DebugMetadata.class);
    }

    /**
     * Returns the label field minus one, so a stored 3 gives 2. A missing or non-Integer value
     * counts as 0 and gives -1, and a reflection failure also gives -1.
     */
    public static final int getLabel(BaseContinuation baseContinuation) {
        Object obj;
        try {
            Field declaredField = baseContinuation.getClass().getDeclaredField("label");
            declaredField.setAccessible(true);
            Object obj2 = declaredField.get(baseContinuation);
            if (obj2 instanceof Integer) {
                obj = obj2;
            } else {
                obj = null;
            }
            Integer num = (Integer) obj;
            return (num != null ? num.intValue() : 0) - 1;
        } catch (Exception unused) {
            return -1;
        }
    }

    /**
     * Returns null when there is no DebugMetadata annotation or when v() is below 1. The label must be below
     * l().length, and a negative label gives line -1.
     */
    public static final StackTraceElement getStackTraceElement(BaseContinuation baseContinuation) {
        String str;
        Intrinsics.checkNotNullParameter(baseContinuation, "<this>");
        DebugMetadata debugMetadata = getDebugMetadata(baseContinuation);
        if (debugMetadata == null) {
            return null;
        }
        if (debugMetadata.v() < 1) {
            return null;
        }
        int label = getLabel(baseContinuation);
        int i = -1;
        if (label >= 0) {
            // The adjusted label indexes l() to pick the line number.
            i = debugMetadata.l()[label];
        }
        // For module "mod" and class name "a.B" the class becomes "mod/a.B", and with no module it
        // stays "a.B".
        String moduleName = ModuleNameResolver.INSTANCE.getModuleName(baseContinuation);
        if (moduleName == null) {
            str = debugMetadata.c();
        } else {
            str = moduleName + '/' + debugMetadata.c();
        }
        return new StackTraceElement(str, debugMetadata.m(), debugMetadata.f(), i);
    }
}
