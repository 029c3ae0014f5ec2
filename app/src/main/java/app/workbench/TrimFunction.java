package app.workbench;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;




/**
 * Function object used by sendPackages. invoke casts its argument to String, so any other type throws
 * ClassCastException.
 */
public final class TrimFunction extends FunctionReferenceImpl implements Function1 {
    public static final TrimFunction INSTANCE = new TrimFunction();

    public TrimFunction() {
        super(1, StringsKt.class, "trim", "trim(Ljava/lang/String;)Ljava/lang/String;", 1);
    }

    @Override
    public Object invoke(Object value) {
        return trim((String) value);
    }

    public final String trim(String str) {
        Intrinsics.checkNotNullParameter(str, "p0");
        return StringsKt.trim(str).toString();
    }
}
