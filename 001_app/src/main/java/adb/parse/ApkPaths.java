package adb.parse;

import n5.k_2;
import u5.c0_2;
import u5.z_2;

public final class ApkPaths {
    public static final ApkPaths INSTANCE = new ApkPaths();
    public static final u5.l_2 apkPattern;

    static {
        // Matching ignores case, so "APP.APK" also counts.
        u5.n_2 ignoreCase = u5.n_2.IGNORE_CASE;
        // Also accepts numbered copies such as "app.apk.1"
        u5.l_2 regex = new u5.l_2(".+\\.apk(?:\\.\\d+)*", ignoreCase);
        apkPattern = regex;
    }

    public final boolean isApkName(String displayName) {
        k_2.e(displayName, "displayName");
        return apkPattern.h(c0_2.G0(c0_2.y0(displayName, '/', null, 2, null)).toString());
    }

    public final String normalizeDir(String path) {
        String str;
        k_2.e(path, "path");
        // The root is returned unchanged. Every other result ends with the '/' appended below.
        if (k_2.a(path, "/")) {
            str = path;
        } else {
            StringBuilder sb = new StringBuilder();
            str = c0_2.G0(path).toString();
            // Blank paths fall back to the shared storage root
            if (c0_2.Q(str)) {
                str = "/sdcard/";
            }
            sb.append(c0_2.J0(str, '/'));
            sb.append('/');
            str = sb.toString();
        }
        return str;
    }

    public final String parentDir(String path) {
        k_2.e(path, "path");
        String str = normalizeDir(path);
        String root = "/";
        String result = null;
        // The root has no parent, so null is returned.
        if (k_2.a(str, "/")) {
            return result;
        }
        String parent = c0_2.E0(c0_2.J0(str, '/'), "/", "");
        // A blank parent becomes the root "/".
        if (c0_2.Q(parent)) {
            parent = root;
        }
        return normalizeDir(parent);
    }

    public final String tempPathFor(String displayName) {
        String replace;
        k_2.e(displayName, "displayName");
        String dropST = c0_2.y0(displayName, '/', null, 2, null);
        replace = z_2.w(dropST, " ", "_", false, 4, null);
        // A name that comes out blank is staged as "install.apk". The result always lies under
        // /data/local/tmp/.
        if (c0_2.Q(replace)) {
            dropST = "install.apk";
        } else {
            dropST = replace;
        }
        return "/data/local/tmp/" + dropST;
    }
}
