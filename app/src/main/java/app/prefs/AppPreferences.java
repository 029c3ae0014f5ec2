/*
 * Reads and writes the app's settings in one private SharedPreferences file, through a singleton
 * whose methods each take a Context. Getters return a default for absent keys. The directory, URI
 * and section getters also map a null result to that default. Setters write with apply(), which
 * updates memory at once and persists in the background. Paired keys, a tree URI and its display
 * name, are written and removed together in one edit. Remote screen settings are stored as one
 * string entry per codec key.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import adb.parse.RemoteScreenSettings;
import adb.parse.RemoteScreenSettingsCodec;

import local.files.FileSortOrder;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;



public final class AppPreferences {
    /**
     * Holds no state, so every call reads the file again.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();

    // Uses true for initialized when bit 2 of mask is set.
    public static void setTerminalQuickCommandsInitialized$default(AppPreferences preferences, Context context, boolean initialized, int mask, Object marker) {
        // marker is never read. Example: mask 2 writes true whatever initialized is; mask 0 writes
        // initialized as given.
        preferences.setTerminalQuickCommandsInitialized(context, (mask & 2) != 0 ? true : initialized);
    }

    public final boolean isTerminalQuickCommandsInitialized(Context context) {
        // False until a setter has written the flag.
        return getPreferences(context).getBoolean("terminal_quick_commands_initialized", false);
    }

    public final void clearFileTree(Context context) {
        // Both keys leave in one edit, so the URI and its name never get out of step.
        getPreferences(context).edit().remove("file_tree_uri").remove("file_dir_name").apply();
    }

    public final void clearScreenshotTree(Context context) {
        getPreferences(context).edit().remove("screenshot_tree_uri").remove("screenshot_dir_name").apply();
    }

    public final String getDefaultWorkbenchSection(Context context) {
        // "INFO" is the fallback both for a missing key and for a null result.
        String section = getPreferences(context).getString("default_workbench_section", "INFO");
        if (section == null) {
            return "INFO";
        }
        return section;
    }

    // Display label of a workbench section; unknown sections get the device label.
    public final String getSectionLabel(String section) {
        // A null section throws NullPointerException at this switch.
        switch (section) {
            case "SCREEN":
                return "\u8fdc\u63a7";
            case "TERMINAL":
                return "\u7ec8\u7aef";
            case "APPS":
                return "\u5e94\u7528";
            case "LOGS":
                return "\u65e5\u5fd7";
            case "FILES":
                return "\u6587\u4ef6";
            case "PROCESS":
                return "\u8fdb\u7a0b";
            case "CONTROL":
                return "\u63a7\u5236";
            default:
                break;
        }
        // "INFO" and every other unlisted value end at this final label.
        return "\u8bbe\u5907";
    }

    public final boolean isDeleteRemoteApkAfterInstall(Context context) {
        // Defaults to true when never set.
        return getPreferences(context).getBoolean("delete_remote_apk_after_install", true);
    }

    public final String getFileDirName(Context context) {
        // An empty string means no directory has been chosen.
        String dirName = getPreferences(context).getString("file_dir_name", "");
        if (dirName == null) {
            return "";
        }
        return dirName;
    }

    public final String getFileTreeUri(Context context) {
        String treeUri = getPreferences(context).getString("file_tree_uri", "");
        if (treeUri == null) {
            return "";
        }
        return treeUri;
    }

    public final FileSortOrder getLocalFileSortOrder(Context context) {
        // An unset key is passed to FileSortOrder parsing as null, which leaves the resulting
        // order to the parser's own default.
        return FileSortOrder.Companion.parse$default(FileSortOrder.Companion, getPreferences(context).getString("workbench_local_file_sort_order", null), null, 2, null);
    }

    public final boolean isPairingNotificationEnabled(Context context) {
        return getPreferences(context).getBoolean("pairing_notification_enabled", true);
    }

    public final SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The lookup runs again on every call.
        return context.getSharedPreferences("adb_assist_settings", 0);
    }

    public final FileSortOrder getRemoteFileSortOrder(Context context) {
        return FileSortOrder.Companion.parse$default(FileSortOrder.Companion, getPreferences(context).getString("workbench_remote_file_sort_order", null), null, 2, null);
    }

    public final RemoteScreenSettings getAllSettings(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Iterable keys = RemoteScreenSettingsCodec.instance.getKeys();
        // Capacity is the larger of 16 and mapCapacity of the key count, so filling the map does
        // not rehash it. The count falls back to 10 when keys is not a Collection. LinkedHashMap
        // keeps the codec's key order.
        Map temp = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keys, 10)), 16));
        for (Object key : keys) {
            String keyName = (String) key;
            // Absent keys are stored as null, which leaves their defaults to fromValues.
            temp.put(key, preferences.getString(keyName, null));
        }
        return RemoteScreenSettingsCodec.instance.fromValues(temp);
    }

    public final String getScreenshotDirName(Context context) {
        String dirName = getPreferences(context).getString("screenshot_dir_name", "");
        if (dirName == null) {
            return "";
        }
        return dirName;
    }

    public final String getScreenshotTreeUri(Context context) {
        String treeUri = getPreferences(context).getString("screenshot_tree_uri", "");
        if (treeUri == null) {
            return "";
        }
        return treeUri;
    }

    public final void setDefaultWorkbenchSection(Context context, String section) {
        // Stored as given; a null section is later read back as "INFO".
        getPreferences(context).edit().putString("default_workbench_section", section).apply();
    }

    public final void setDeleteRemoteApkAfterInstall(Context context, boolean delete) {
        getPreferences(context).edit().putBoolean("delete_remote_apk_after_install", delete).apply();
    }

    public final void setFileTree(Context context, String treeUri, String displayName) {
        // One edit writes the URI and its display name together.
        getPreferences(context).edit().putString("file_tree_uri", treeUri).putString("file_dir_name", displayName).apply();
    }

    public final void setLocalFileSortOrder(Context context, FileSortOrder order) {
        // Stores the constant name so the parser can read it back.
        getPreferences(context).edit().putString("workbench_local_file_sort_order", order.name()).apply();
    }

    public final void setPairingNotificationEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("pairing_notification_enabled", enabled).apply();
    }

    public final void setRemoteFileSortOrder(Context context, FileSortOrder order) {
        getPreferences(context).edit().putString("workbench_remote_file_sort_order", order.name()).apply();
    }

    public final void setAllSettings(Context context, RemoteScreenSettings settings) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Every value from toValues is written as a string under its key, all in one apply. Keys
        // not returned by toValues keep their stored values.
        for (Map.Entry entry : ((Map<?, ?>) RemoteScreenSettingsCodec.instance.toValues(settings)).entrySet()) {
            editor.putString((String) entry.getKey(), (String) entry.getValue());
        }
        editor.apply();
    }

    public final void setScreenshotTree(Context context, String treeUri, String displayName) {
        getPreferences(context).edit().putString("screenshot_tree_uri", treeUri).putString("screenshot_dir_name", displayName).apply();
    }

    public final void setShowHiddenFiles(Context context, boolean show) {
        getPreferences(context).edit().putBoolean("show_hidden_files", show).apply();
    }

    public final void setTerminalQuickCommandsInitialized(Context context, boolean initialized) {
        getPreferences(context).edit().putBoolean("terminal_quick_commands_initialized", initialized).apply();
    }

    public final boolean isShowHiddenFiles(Context context) {
        // Hidden files are shown by default.
        return getPreferences(context).getBoolean("show_hidden_files", true);
    }
}
