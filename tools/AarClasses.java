import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper: Maven resolves AAR dependencies but puts none on a class path. This extracts each
 * AAR's classes.jar (and libs/*.jar) of a directory into a classes directory.
 * Arguments: [-mkdir dir]... [aarDir classesDir]...
 */
public class AarClasses {
  public static void main(String[] a) throws IOException {
    for (int i = 0; i + 1 < a.length; i += 2) {
      if (a[i].equals("-mkdir")) {
        Files.createDirectories(Paths.get(a[i + 1]));
        continue;
      }
      Path aarDir = Paths.get(a[i]);
      Path out = Paths.get(a[i + 1]).toAbsolutePath().normalize();
      Files.createDirectories(out);
      if (!Files.isDirectory(aarDir)) continue;
      List<Path> aars = new ArrayList<>();
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
        ds.forEach(aars::add);
      }
      aars.sort(null); // a fixed order; a class found in two AARs is reported
      Map<String, Path> seen = new HashMap<>();
      {
        for (Path aar : aars) {
          try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
              if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                extract(new ZipInputStream(z), out, aar, seen);
              }
            }
          }
        }
      }
    }
  }

  // The nested stream is not closed: closing it would close the AAR's stream.
  static void extract(ZipInputStream jar, Path out, Path aar, Map<String, Path> seen) throws IOException {
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String n = e.getName();
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")
          || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
      Path first = seen.putIfAbsent(n, aar);
      if (first != null && n.endsWith(".class")) System.err.println("AarClasses: " + n + " in " + first + " and " + aar);
      Path p = out.resolve(n).normalize();
      if (!p.startsWith(out)) continue;
      Files.createDirectories(p.getParent());
      Files.copy((InputStream) jar, p, StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
