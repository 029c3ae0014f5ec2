package app.workbench;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the fallback scripts' text output with the agent's rules: "__KV__key<TAB>value" lines
 * for device values and "__USB_DEVICE__" blocks of key=value lines for USB devices.
 */
public final class ShellOutputParser {
    private static final String DEVICE_PREFIX = "__KV__";
    private static final String USB_MARKER = "__USB_DEVICE__";

    private ShellOutputParser() {
    }

    /**
     * Only lines that start with the prefix and have a non-empty key before a tab are used. A
     * repeated key overwrites the earlier value. screenSize and density keep the text after the
     * last colon: "Physical size: 1080x2400" gives "1080x2400".
     */
    public static FastbootResponse.PropertyMap parseKeyValues(String output) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String rawLine : FastbootResponse.nullToEmpty(output).split("\\r?\\n")) {
            if (!rawLine.startsWith(DEVICE_PREFIX)) {
                continue;
            }
            String line = rawLine.substring(DEVICE_PREFIX.length());
            int separator = line.indexOf('\t');
            if (separator <= 0) {
                continue;
            }
            String key = line.substring(0, separator).trim();
            String value = line.substring(separator + 1).trim();
            if (key.isEmpty()) {
                continue;
            }
            if (("screenSize".equals(key) || "density".equals(key)) && value.contains(":")) {
                value = value.substring(value.lastIndexOf(':') + 1).trim();
            }
            values.put(key, value);
        }
        return new FastbootResponse.PropertyMap(values);
    }

    /**
     * Blocks that lack device, vendor or product_id are dropped, and at most 2000 devices are
     * kept. The record fields are in wire order: device, vendor, product_id, manufacturer,
     * product, serial, speed, bcdUSB, interfaces.
     */
    public static List<FastbootResponse.MetadataRecord> parseDevices(String output) {
        List<FastbootResponse.MetadataRecord> devices = new ArrayList<>();
        Map<String, String> current = null;
        String[] lines = FastbootResponse.nullToEmpty(output).split("\\r?\\n");
        // One step past the end acts as a final marker, so the last block is added too.
        for (int index = 0; index <= lines.length; index++) {
            String line = index < lines.length ? lines[index].trim() : USB_MARKER;
            if (USB_MARKER.equals(line)) {
                if (current != null && devices.size() < 2000 && !value(current, "device").isEmpty()
                        && !value(current, "vendor").isEmpty() && !value(current, "product_id").isEmpty()) {
                    devices.add(new FastbootResponse.MetadataRecord(value(current, "device"), value(current, "vendor"),
                            value(current, "product_id"), value(current, "manufacturer"), value(current, "product"),
                            value(current, "serial"), value(current, "speed"), value(current, "bcdUSB"),
                            value(current, "interfaces")));
                }
                current = new LinkedHashMap<>();
            } else if (current != null && line.contains("=")) {
                int separator = line.indexOf('=');
                current.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
            }
        }
        return devices;
    }

    private static String value(Map<String, String> values, String key) {
        return FastbootResponse.nullToEmpty(values.get(key));
    }
}
