/*
 * Turns raw sensor text into display strings, returning "-" when the trimmed text is not a number.
 * Temperatures are scaled, clamped to -40..150 and shown with one decimal and °C; percentages are
 * clamped to 0..100 and shown without decimals when whole.
 */
package adb.parse;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public abstract class SensorFormatter {
    public static final String formatTemperature(String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        Double doubleOrNull = StringsKt.toDoubleOrNull(StringsKt.trim(raw).toString());
        if (doubleOrNull != null) {
            double numericValue = doubleOrNull.doubleValue();
            // Readings above 200 are taken as milli-degrees.
            double value = numericValue > 200.0d ? numericValue / 1000.0d : numericValue;
            // Locale.US keeps a dot as the decimal separator.
            Locale locale = Locale.US;
            // Example: "45300" becomes 45.3 and prints "45.3 °C"; "999" becomes 0.999 and prints
            // "1.0 °C".
            double clamped = RangesKt.coerceIn(value, -40.0d, 150.0d);
            String formatted = String.format(locale, "%.1f °C", Arrays.copyOf(new Object[]{Double.valueOf(clamped)}, 1));
            Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
            return formatted;
        }
        return "-";
    }

    public static final String formatPercent(String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        Double doubleOrNull = StringsKt.toDoubleOrNull(StringsKt.trim(raw).toString());
        if (doubleOrNull == null) {
            return "-";
        }
        double clamped = RangesKt.coerceIn(doubleOrNull.doubleValue(), 0.0d, 100.0d);
        // Example: "87.0" prints "87%", "42.5" prints "42.5%" and "150" prints "100%".
        String formatted = (clamped % 1.0d > 0.0d ? 1 : (clamped % 1.0d == 0.0d ? 0 : -1)) == 0 ? String.valueOf((int) clamped) : String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(clamped)}, 1));
        return formatted + "%";
    }
}
