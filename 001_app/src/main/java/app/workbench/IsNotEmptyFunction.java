package app.workbench;

import m5.l_2;

import n5.j_2;
import n5.k_2;

import u5.o_2;

/**
 * Predicate used by sendPackages. It is true for any string of length one or more, so only "" is
 * rejected.
 */
public final class IsNotEmptyFunction extends j_2 implements l_2 {
    public static final IsNotEmptyFunction INSTANCE = new IsNotEmptyFunction();

    public IsNotEmptyFunction() {
        super(1, o_2.class, "isNotEmpty", "isNotEmpty(Ljava/lang/CharSequence;)Z", 1);
    }

    @Override
    public Object g(Object value) {
        return isNotEmpty((String) value);
    }

    public final Boolean isNotEmpty(String str) {
        k_2.e(str, "p0");
        return Boolean.valueOf(str.length() > 0);
    }
}
