/*
 * Rebuilds each AAR's resources in a form aapt v1 accepts, runs aapt once over the app's and the
 * libraries' resources, then writes each library's R class from the ids that run assigned. main
 * unpacks the AARs in sorted order and hands each res folder to rewrite, which calls moveInline
 * and serialize for inline resources. main also collects package-to-R.txt pairs, and each library
 * adds its own -S after the app's arguments. After aapt writes the combined R.txt, main builds one
 * lookup keyed by type and name and passes it to writeR for each package. a[3] is never read; the
 * aapt command starts at a[4].
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build helper: compiles the AARs' resources with the app's through Debian's aapt v1 and writes an
 * R class per library package.
 * Arguments: aarDir workDir genDir -- aapt package ... (the app's own aapt command line).
 * Each AAR's res/ is copied to workDir and rewritten where aapt v1 rejects it (same meaning unless
 * noted): macros inlined, values {@code <id>} as {@code <item type="id">}, {@code @id/} in layouts as
 * {@code @+id/}, percent dimens as fractions, no format on android: attributes, {@code <aapt:attr>} inline resources moved to files of
 * their own; folders for API 30 and up and the API 31 attribute android:lStar are dropped. Then aapt
 * runs with one -S per AAR after the app's, and each AAR package gets {@code R.java} from its R.txt
 * with the final ids (0 for a symbol the table no longer has).
 */
public class AarRes {
  static final String AAPT_NS = "http://schemas.android.com/aapt";
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * Matches an API-level qualifier only at the end of a folder name: "values-v31" gives 31 and
   * "drawable-v21" gives 21.
   */
  static final Pattern V = Pattern.compile("-v(\\d+)$");

  public static void main(String[] a) throws Exception {
    Path aarDir = Paths.get(a[0]), work = Paths.get(a[1]), gen = Paths.get(a[2]);
    // Copied into an ArrayList because a List.of view is immutable, and the -S and
    // --output-text-symbols arguments are appended later.
    List<String> aapt = new ArrayList<>(List.of(a).subList(4, a.length));
    // Insertion order follows the sorted AARs, so R classes are written in that order; a package
    // found twice keeps its first position and its last path.
    Map<String, Path> rTxt = new LinkedHashMap<>();
    List<Path> aars = new ArrayList<>();
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
      ds.forEach(aars::add);
    }
    // Natural Path order makes the -S order, and therefore aapt's resource merge, the same on
    // every run.
    aars.sort(null);
    for (Path aar : aars) {
      // "core-1.2.aar" becomes "core-1.2", which names the library's folder under workDir.
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path res = work.resolve(name).resolve("res");
      // Clears an earlier run's output so files dropped from the AAR do not linger in res.
      deleteTree(work.resolve(name));
      String pkg = null;
      byte[] symbols = null;
      try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("AndroidManifest.xml")) {
            // The package is the first package="..." match in the manifest's text.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.readAllBytes(), StandardCharsets.UTF_8));
            if (m.find()) pkg = m.group(1);
          } else if (n.equals("R.txt")) {
            symbols = z.readAllBytes();
          } else if (n.matches("res/[^/]+/[^/]+")) {
            String dir = n.split("/")[1];
            Matcher v = V.matcher(dir);
            // "values-v31" is skipped, while "values-v21" and "values" are kept.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
            Path p = res.resolve(n.substring(4)).normalize();
            // substring(4) strips "res/", and a name containing ".." that would land outside res
            // is skipped.
            if (!p.startsWith(res)) continue;
            Files.createDirectories(p.getParent());
            Files.write(p, z.readAllBytes());
          }
        }
      }
      // An AAR with no kept resource file adds no -S.
      if (Files.isDirectory(res)) {
        rewrite(res);
        aapt.add("-S");
        aapt.add(res.toString());
      }
      // An R class is written only when both a manifest package and a non-empty R.txt were found.
      if (pkg != null && symbols != null && symbols.length > 0) {
        Path t = work.resolve(name).resolve("R.txt");
        Files.createDirectories(t.getParent());
        Files.write(t, symbols);
        rTxt.put(pkg, t);
      }
    }
    Path out = work.resolve("symbols");
    Files.createDirectories(out);
    aapt.add("--output-text-symbols");
    aapt.add(out.toString());
    // inheritIO puts aapt's messages in the build log, and a failure stops before any R.java is
    // written.
    Process p = new ProcessBuilder(aapt).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    Map<String, String> ids = new HashMap<>();
    for (String line : Files.readAllLines(out.resolve("R.txt"))) {
      // A line such as "int attr foo 0x7f010000" gives the key "attr foo" and the value
      // "0x7f010000"; for "int[] styleable X { ... }" the value is the whole brace list.
      String[] f = line.split(" ", 4);
      ids.put(f[1] + " " + f[2], f[3]);
    }
    for (Map.Entry<String, Path> e : rTxt.entrySet()) writeR(e.getKey(), e.getValue(), ids, gen);
  }

  /** An R class for one library package: its own symbols with the app's final values. */
  static void writeR(String pkg, Path rTxt, Map<String, String> ids, Path gen) throws IOException {
    // TreeMap orders the nested classes by type name, giving stable output.
    Map<String, StringBuilder> types = new TreeMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      String[] f = line.split(" ", 4);
      if (f.length < 4) continue;
      boolean array = f[0].equals("int[]");
      String key = f[1] + " " + f[2];
      String v = ids.get(key);
      // rewrite drops the android:lStar attribute, so its styleable index is borrowed from the
      // entry aapt made for the app's own lStar.
      if (v == null && key.equals("styleable ColorStateListItem_android_lStar")) v = ids.get("styleable ColorStateListItem_lStar");
      // A symbol the table no longer has still compiles: 0 for an int, an empty array for int[].
      if (v == null) v = array ? "{ }" : "0";
      types.computeIfAbsent(f[1], k -> new StringBuilder())
          .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(v).append(";\n");
    }
    StringBuilder s = new StringBuilder("package " + pkg + ";\n\n/** Generated by tools/AarRes.java from the library's R.txt. */\npublic final class R {\n");
    for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
      s.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
    }
    s.append("}\n");
    // Package com.example.lib is written to genDir/com/example/lib/R.java.
    Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, s);
  }

  static void rewrite(Path res) throws Exception {
    Map<String, String> macros = new HashMap<>();
    // The leading \s* is part of the match, so removing a macro also removes its indentation; a
    // macro body must contain no tags.
    Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
    List<Path> files = new ArrayList<>();
    try (var w = Files.walk(res)) {
      w.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(".xml")).sorted().forEach(files::add);
    }
    for (Path f : files) {
      // Macros are gathered from every values folder before any file is rewritten; for a duplicate
      // name the later file in sorted order wins.
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Matcher m = macro.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    for (Path f : files) {
      String dir = f.getParent().getFileName().toString();
      String s = Files.readString(f), o = s;
      if (dir.startsWith("values")) {
        s = macro.matcher(s).replaceAll("");
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // "50%" in a dimen becomes a fraction item with the same text.
        s = s.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        s = s.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
        // The format attribute on an android: attr is dropped whether it comes before or after the
        // name.
        s = s.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
        s = s.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
      }
      // Turning @id/ into @+id/ lets aapt create ids that a layout references but no values file
      // declares.
      if (dir.startsWith("layout")) s = s.replace("\"@id/", "\"@+id/");
      if (!macros.isEmpty() && s.contains("@macro/")) {
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.get(m.group(1))));
        m.appendTail(b);
        s = b.toString();
      }
      if (s.contains("aapt:attr")) s = moveInline(f, s);
      // Only changed files are rewritten, so unchanged files keep their bytes.
      if (!s.equals(o)) Files.writeString(f, s);
    }
  }

  /** Moves each {@code <aapt:attr>} inline resource to a file of its own beside f. */
  static String moveInline(Path f, String text) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    String base = f.getFileName().toString().replaceAll("\\.xml$", "");
    // The resource type is the folder prefix before the first "-": "drawable-v21" gives
    // "drawable".
    String type = f.getParent().getFileName().toString().split("-")[0];
    NodeList list = doc.getElementsByTagNameNS(AAPT_NS, "attr");
    List<Element> attrs = new ArrayList<>();
    for (int i = 0; i < list.getLength(); i++) attrs.add((Element) list.item(i));
    // The node list is in document order, so a nested aapt:attr comes after its ancestor;
    // extracting from the end takes inner ones out before an outer subtree is copied, so the outer
    // file gets a reference instead.
    for (int i = attrs.size() - 1; i >= 0; i--) { // innermost first
      Element at = attrs.get(i);
      Element inner = null;
      for (Node c = at.getFirstChild(); c != null; c = c.getNextSibling()) {
        if (c instanceof Element) { inner = (Element) c; break; }
      }
      // In ic_foo.xml, entry 0 becomes ic_foo_aapt_0.xml, referenced as @drawable/ic_foo_aapt_0
      // when the folder is drawable.
      String fileName = base + "_aapt_" + i;
      Document d = dbf.newDocumentBuilder().newDocument();
      Element root = (Element) d.importNode(inner, true);
      // The new file is a standalone document, so it needs its own android namespace declaration
      // for the attributes copied from the parent.
      root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
      d.appendChild(root);
      Files.writeString(f.resolveSibling(fileName + ".xml"), serialize(d));
      Element parent = (Element) at.getParentNode();
      String attr = at.getAttribute("name");
      // An android: name goes into the android namespace; any other name is set as a plain
      // attribute.
      if (attr.startsWith("android:")) parent.setAttributeNS(ANDROID_NS, attr, "@" + type + "/" + fileName);
      else parent.setAttribute(attr, "@" + type + "/" + fileName);
      parent.removeChild(at);
    }
    return serialize(doc);
  }

  static String serialize(Document d) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    StringWriter w = new StringWriter();
    t.transform(new DOMSource(d), new StreamResult(w));
    return w.toString();
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var w = Files.walk(p)) {
      // Reverse path order visits children before their folder, so each folder is empty when
      // deleted; File::delete reports failure only by its return value, which is ignored.
      w.sorted((x, y) -> y.compareTo(x)).map(Path::toFile).forEach(File::delete);
    }
  }
}
