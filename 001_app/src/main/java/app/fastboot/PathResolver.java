package app.fastboot;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import y4.n_2;

/**
 * 镜像路径预处理。
 *
 * 只把用户令牌归一化为候选文件路径，不检查文件是否存在或可读。
 */
public final class PathResolver {
    public static final PathResolver INSTANCE = new PathResolver();

    /** 去除 `.`、`..` 与重复分隔符，不读取文件系统。 */
    public String normalize(String path) {
        String joined;
        ArrayList<String> segments = new ArrayList<>();

        for (String segment : (List<String>) u5.c0_2.m0(path, new char[]{'/'}, false, 0, 6, null)) {
            // Empty and '.' segments add nothing to the result.
            if (segment.equals("") || segment.equals(".")) continue;

            if (segment.equals("..")) {
                // '..' drops the last kept segment; at the root there is nothing to drop, so the
                // result never climbs above '/'.
                if (!segments.isEmpty()) segments.remove(y4.m_2.i(segments));
                continue;
            }

            segments.add(segment);
        }

        joined = "/" + y4.v_2.O(segments, "/", null, null, 0, null, null, 62, null);
        String result;

        // A bare "/" is returned unchanged.
        if (joined.length() > 1) result = u5.c0_2.J0(joined, '/');
        else result = joined;

        return result;
    }

    /**
     * 根据令牌形状判断其语义来源，但不判断文件是否存在。
     */
    public SourceLocation classify(String token) {
        n5.k_2.e(token, "token");
        String trimmed = u5.c0_2.G0(token).toString();

        // Empty tokens and tokens with a control character become URL locations, which
        // candidates() turns into an empty list.
        if (trimmed.length() == 0) return new SourceLocation.UrlLocation(trimmed);

        for (int i = 0; i < trimmed.length(); i++) {
            if (trimmed.charAt(i) < ' ') return new SourceLocation.UrlLocation(trimmed);
        }

        // Scheme checks ignore case, and Locale.US keeps them independent of the device locale;
        // the stored token keeps its original case.
        String lower = trimmed.toLowerCase(Locale.US);
        n5.k_2.d(lower, "toLowerCase(...)");

        if (u5.z_2.y(lower, "content://", false, 2, null)) return new SourceLocation.ContentLocation(trimmed);

        if (u5.z_2.y(lower, "file://", false, 2, null)) {
            Object result;

            try {
                URI uri = new URI(trimmed);
                result = x4.h_2.b(uri.getPath());
            } catch (Throwable th) {
                result = x4.h_2.b(x4.i_2.a(th));
            }

            // 解析失败时视为没有路径
            String filePath = (String) (x4.h_2.f(result) ? null : result);

            // A file URI without a usable path falls back to a URL location and so yields no
            // candidates.
            return filePath != null && !u5.c0_2.Q(filePath) ? new SourceLocation.FileLocation(filePath)
                    : new SourceLocation.UrlLocation(trimmed);
        }

        if (u5.c0_2.E(trimmed, "://", false, 2, null)) return new SourceLocation.UrlLocation(trimmed);

        if (u5.c0_2.q0(trimmed, '/', false, 2, null) || u5.c0_2.D(trimmed, '/', false, 2, null)) {
            return new SourceLocation.AbsolutePathLocation(trimmed);
        }

        return new SourceLocation.RelativeLocation(trimmed);
    }

    /**
     * 生成可尝试的本机绝对路径候选列表；不以 `/` 开头的路径先按根目录、再按 externalRoot 解析，结果去重。
     */
    public List<String> candidates(String token, String externalRoot) {
        Iterable paths;
        n5.k_2.e(token, "token");
        n5.k_2.e(externalRoot, "externalRoot");
        SourceLocation location = classify(token);

        // Only absolute paths and file URIs give candidates; content, URL and relative tokens give
        // an empty list.
        if (!(location instanceof SourceLocation.AbsolutePathLocation) && !(location instanceof SourceLocation.FileLocation)) {
            return y4.m_2.g();
        }

        String path = location.getPath();

        if (u5.c0_2.q0(path, '/', false, 2, null)) paths = y4.l_2.d(path);
        else {
            paths = y4.m_2.j(new String[]{"/" + path, u5.c0_2.J0(externalRoot, '/') + "/" + path});
        }

        ArrayList<String> normalized = new ArrayList<>(n_2.p(paths, 10));

        Iterator it = paths.iterator();

        while (it.hasNext()) normalized.add(normalize((String) it.next()));

        return y4.v_2.B(normalized);
    }
}
