/*
 * Path helpers for placing APK files on a device. isApkName tests only the last path segment.
 * normalizeDir gives any directory a trimmed, slash-terminated form, and parentDir uses that form
 * for both its input and its result. tempPathFor turns a display name into a file path under
 * /data/local/tmp.
 */
package adb.parse;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;


public final class ApkPaths {
    public static final ApkPaths INSTANCE = new ApkPaths();
    /**
     * Regex.matches needs the whole string to fit, and .+ needs at least one character before the
     * dot, so "Base.APK" matches while ".apk" and "app.apk.bak" do not.
     */
    public static final Regex apkPattern;

    static {
        RegexOption ignoreCase = RegexOption.IGNORE_CASE;
        // Also accepts numbered copies such as "app.apk.1"
        apkPattern = new Regex(".+\\.apk(?:\\.\\d+)*", ignoreCase);
    }

    public final boolean isApkName(String displayName) {
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        // Only the part after the last '/' is trimmed and tested, and a name with no slash is
        // tested whole, so "dir/My App.apk " passes.
        return apkPattern.matches(StringsKt.trim(StringsKt.substringAfterLast(displayName, '/', displayName)).toString());
    }

    public final String normalizeDir(String path) {
        String str;
        Intrinsics.checkNotNullParameter(path, "path");
        if (Intrinsics.areEqual(path, "/")) {
            str = path;
        } else {
            StringBuilder sb = new StringBuilder();
            str = StringsKt.trim(path).toString();
            // Blank paths fall back to the shared storage root
            if (StringsKt.isBlank(str)) {
                str = "/sdcard/";
            }
            // Trailing slashes collapse to one, so " /sdcard/Download// " becomes
            // "/sdcard/Download/".
            sb.append(StringsKt.trimEnd(str, '/'));
            sb.append('/');
            str = sb.toString();
        }
        return str;
    }

    public final String parentDir(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        String str = normalizeDir(path);
        if (Intrinsics.areEqual(str, "/")) {
            return null;
        }
        // "/sdcard/Download/" yields "/sdcard" here and "/sdcard/" on return. "/sdcard/" or a
        // slashless "foo" leave nothing here, which becomes the root. Only the root itself has no
        // parent.
        String parent = StringsKt.substringBeforeLast(StringsKt.trimEnd(str, '/'), "/", "");
        if (StringsKt.isBlank(parent)) {
            parent = "/";
        }
        return normalizeDir(parent);
    }

    public final String tempPathFor(String displayName) {
        String replace;
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        String dropST = StringsKt.substringAfterLast(displayName, '/', displayName);
        replace = StringsKt.replace(dropST, " ", "_", false);
        // Spaces have already become underscores, so an all-space name is not blank here. The
        // fallback applies only when nothing follows the last '/' or only other whitespace
        // remains.
        if (StringsKt.isBlank(replace)) {
            dropST = "install.apk";
        } else {
            dropST = replace;
        }
        return "/data/local/tmp/" + dropST;
    }
}
