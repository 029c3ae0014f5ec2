/*
 * Function object used as the filter in sendPackages, keeping only strings whose length is above
 * zero.
 */
package app.workbench;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;




public final class IsNotEmptyFunction extends FunctionReferenceImpl implements Function1 {
    public static final IsNotEmptyFunction INSTANCE = new IsNotEmptyFunction();

    public IsNotEmptyFunction() {
        super(1, StringsKt.class, "isNotEmpty", "isNotEmpty(Ljava/lang/CharSequence;)Z", 1);
    }

    @Override
    public Object invoke(Object value) {
        // Casts to String, so any other argument type throws ClassCastException, and null fails
        // the check in isNotEmpty.
        return isNotEmpty((String) value);
    }

    public final Boolean isNotEmpty(String str) {
        Intrinsics.checkNotNullParameter(str, "p0");
        return Boolean.valueOf(str.length() > 0);
    }
}
