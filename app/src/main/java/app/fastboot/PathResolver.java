package app.fastboot;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


/**
 * 镜像路径预处理。
 *
 * 只把用户令牌归一化为候选文件路径，不检查文件是否存在或可读。
 */
public final class PathResolver {
    /**
     * Stateless singleton; no method keeps data between calls.
     */
    public static final PathResolver INSTANCE = new PathResolver();

    /** 去除 `.`、`..` 与重复分隔符，不读取文件系统。 */
    public String normalize(String path) {
        String joined;
        ArrayList<String> segments = new ArrayList<>();

        // Example: "a//b/./../c" splits into a, "", b, ".", "..", c; empties and dots are dropped
        // and ".." removes b, giving "/a/c".
        for (String segment : StringsKt.split(path, new char[]{'/'}, false, 0)) {
            if (segment.equals("") || segment.equals(".")) continue;

            if (segment.equals("..")) {
                // ".." with nothing left to remove is ignored, so "/../x" becomes "/x".
                if (!segments.isEmpty()) segments.remove(CollectionsKt.getLastIndex(segments));
                continue;
            }

            segments.add(segment);
        }

        // With no segments left the result is "/".
        joined = "/" + CollectionsKt.joinToString(segments, "/", "", "", -1, "...", null);
        String result;

        if (joined.length() > 1) result = StringsKt.trimEnd(joined, '/');
        else result = joined;

        return result;
    }

    /**
     * 根据令牌形状判断其语义来源，但不判断文件是否存在。
     */
    public SourceLocation classify(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        String trimmed = StringsKt.trim(token).toString();

        // Empty or blank input is classified as a URL, so candidates returns nothing for it.
        if (trimmed.length() == 0) return new SourceLocation.UrlLocation(trimmed);

        for (int i = 0; i < trimmed.length(); i++) {
            // Any control character below space also makes the token a URL.
            if (trimmed.charAt(i) < ' ') return new SourceLocation.UrlLocation(trimmed);
        }

        String lower = trimmed.toLowerCase(Locale.US);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");

        if (StringsKt.startsWith(lower, "content://", false)) return new SourceLocation.ContentLocation(trimmed);

        if (StringsKt.startsWith(lower, "file://", false)) {
            Object result;

            try {
                URI uri = new URI(trimmed);
                // URI.getPath gives the decoded path; a malformed URI throws and is caught here.
                result = uri.getPath();
            } catch (Throwable th) {
                result = kotlin.ResultKt.createFailure(th);
            }

            // 解析失败时视为没有路径
            String filePath = (String) ((result instanceof kotlin.Result.Failure) ? null : result);

            // A failed parse, a null path or a blank path falls back to a URL location.
            return filePath != null && !StringsKt.isBlank(filePath) ? new SourceLocation.FileLocation(filePath)
                    : new SourceLocation.UrlLocation(trimmed);
        }

        // Any other scheme is treated as a URL.
        if (StringsKt.contains(trimmed, "://", false)) return new SourceLocation.UrlLocation(trimmed);

        // Any slash, leading or not, counts as a path, so "images/boot.img" lands here; only a
        // bare name without a slash is relative.
        if (StringsKt.startsWith(trimmed, '/', false) || StringsKt.contains(trimmed, '/', false)) {
            return new SourceLocation.AbsolutePathLocation(trimmed);
        }

        return new SourceLocation.RelativeLocation(trimmed);
    }

    /**
     * 生成可尝试的本机绝对路径候选列表；不以 `/` 开头的路径先按根目录、再按 externalRoot 解析，结果去重。
     */
    public List<String> candidates(String token, String externalRoot) {
        Iterable paths;
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(externalRoot, "externalRoot");
        SourceLocation location = classify(token);

        // Relative names, URLs and content locations all give an empty list.
        if (!(location instanceof SourceLocation.AbsolutePathLocation) && !(location instanceof SourceLocation.FileLocation)) {
            return CollectionsKt.emptyList();
        }

        String path = location.getPath();

        if (StringsKt.startsWith(path, '/', false)) paths = CollectionsKt.listOf(path);
        else {
            // Example: "sdcard/boot.img" with externalRoot "/ext/" yields "/sdcard/boot.img" then
            // "/ext/sdcard/boot.img"; trimming the root's trailing slash avoids a doubled
            // separator.
            paths = CollectionsKt.listOf(new String[]{"/" + path, StringsKt.trimEnd(externalRoot, '/') + "/" + path});
        }

        ArrayList<String> normalized = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(paths, 10));

        Iterator it = paths.iterator();

        while (it.hasNext()) normalized.add(normalize((String) it.next()));

        // distinct keeps the first occurrence, so the root-based candidate stays ahead of the
        // externalRoot one.
        return CollectionsKt.distinct(normalized);
    }
}
