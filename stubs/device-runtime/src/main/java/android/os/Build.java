/*
 * Stand-in for android.os.Build on the device stand-in's app_process: SDK_INT is the device's
 * ro.build.version.sdk property, read from the stand-in's props file ($STANDIN_DATA/props).
 */
package android.os;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Build {
    public static class VERSION {
        public static final int SDK_INT = sdk();

        private static int sdk() {
            try {
                for (String line : Files.readAllLines(Paths.get(System.getenv("STANDIN_DATA"), "props"),
                        StandardCharsets.UTF_8)) {
                    if (line.startsWith("ro.build.version.sdk=")) {
                        return Integer.parseInt(line.substring(21).trim());
                    }
                }
            } catch (IOException | RuntimeException ignored) {
            }
            return 0;
        }
    }

    public static class VERSION_CODES {
        public static final int P = 28;
    }
}
