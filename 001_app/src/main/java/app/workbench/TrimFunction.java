package app.workbench;

import m5.l_2;

import n5.j_2;
import n5.k_2;

import u5.c0_2;
import u5.o_2;

/**
 * Function object used by sendPackages. g casts its argument to String, so any other type throws
 * ClassCastException.
 */
public final class TrimFunction extends j_2 implements l_2 {
    public static final TrimFunction INSTANCE = new TrimFunction();

    public TrimFunction() {
        super(1, o_2.class, "trim", "trim(Ljava/lang/String;)Ljava/lang/String;", 1);
    }

    @Override
    public Object g(Object value) {
        return trim((String) value);
    }

    public final String trim(String str) {
        k_2.e(str, "p0");
        return c0_2.G0(str).toString();
    }
}
