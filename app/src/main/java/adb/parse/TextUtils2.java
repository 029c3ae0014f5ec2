/*
 * Finds the first entry in a list that is neither null nor blank and returns it as a String, or
 * null if none qualifies or the list is empty.
 */
package adb.parse;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class TextUtils2 {
    public static final String firstNonBlank(List items) {
        Object found;
        Intrinsics.checkNotNullParameter(items, "items");
        Iterator it = items.iterator();
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            // Each element is cast to CharSequence, so a non-text element throws
            // ClassCastException.
            CharSequence text = (CharSequence) found;
            if (!(text == null || StringsKt.isBlank(text))) {
                break;
            }
        }
        CharSequence result = (CharSequence) found;
        if (result != null) {
            return result.toString();
        }
        return null;
    }
}
