/*
 * Stateless list operations on TerminalQuickCommand plus a fixed table of built-in commands. Each
 * of addCommand, removeCommand and updateCommand returns a new list rather than changing its
 * argument. addCommand and updateCommand trim the label, check it with validateCommand, and throw
 * IllegalArgumentException carrying the returned message when the check fails. The built-in list
 * is built once in the static initializer.
 */
package app.terminal.quick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;



public final class TerminalQuickCommands {
    public static final TerminalQuickCommands INSTANCE = new TerminalQuickCommands();
    /**
     * Filled once in the static block. getDefaultCommands hands out a separate list rather than
     * this one.
     */
    public static final List<TerminalQuickCommand> DEFAULT_COMMANDS;

    // Built-in commands as (key, (label, command)); ids become "default-" + key.
    static {
        // Sixteen entries of (key, (label, command)). The key is used only to build the id, while
        // the label and command go into the command unchanged.
        Iterable entries = CollectionsKt.listOf(new Pair[]{TuplesKt.to("pwd", TuplesKt.to("\u5f53\u524d\u76ee\u5f55", "pwd")),
                TuplesKt.to("ls", TuplesKt.to("\u6587\u4ef6\u5217\u8868", "ls -la")),
                TuplesKt.to("df", TuplesKt.to("\u78c1\u76d8\u7a7a\u95f4", "df -h")),
                TuplesKt.to("wm-size", TuplesKt.to("\u5c4f\u5e55\u5c3a\u5bf8", "wm size")),
                TuplesKt.to("wm-density", TuplesKt.to("\u5c4f\u5e55\u5bc6\u5ea6", "wm density")),
                TuplesKt.to("model", TuplesKt.to("\u8bbe\u5907\u578b\u53f7", "getprop ro.product.model")),
                TuplesKt.to("android", TuplesKt.to("\u7cfb\u7edf\u7248\u672c", "getprop ro.build.version.release")),
                TuplesKt.to("adb", TuplesKt.to("ADB \u72b6\u6001", "settings get global adb_enabled")),
                TuplesKt.to("brightness", TuplesKt.to("\u5c4f\u5e55\u4eae\u5ea6", "settings get system screen_brightness")),
                TuplesKt.to("battery", TuplesKt.to("\u7535\u6c60\u4fe1\u606f", "dumpsys battery")),
                TuplesKt.to("wlan", TuplesKt.to("WLAN \u5730\u5740", "ip addr show wlan0")),
                TuplesKt.to("user-apps", TuplesKt.to("\u7528\u6237\u5e94\u7528", "pm list packages -3")),
                TuplesKt.to("processes", TuplesKt.to("\u8fdb\u7a0b\u5217\u8868", "ps -A")),
                TuplesKt.to("cpu", TuplesKt.to("CPU \u5360\u7528", "top -n 1 -m 10")),
                TuplesKt.to("memory", TuplesKt.to("\u5185\u5b58\u4fe1\u606f", "dumpsys meminfo")),
                TuplesKt.to("logcat", TuplesKt.to("\u6700\u8fd1\u65e5\u5fd7", "logcat -d -t 80"))});
        // Because entries is a collection, its size of 16 sets the initial capacity. The 10
        // applies only to non-collection iterables.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Pair entry = (Pair) it.next();
            String key = (String) entry.component1();
            Pair labelAndCommand = (Pair) entry.component2();
            // For example, the entry ("ls", (label, "ls -la")) becomes a command with id
            // "default-ls" and command "ls -la".
            arrayList.add(new TerminalQuickCommand("default-" + key, (String) labelAndCommand.getFirst(), (String) labelAndCommand.getSecond()));
        }
        DEFAULT_COMMANDS = arrayList;
    }

    public final List<TerminalQuickCommand> addCommand(List<TerminalQuickCommand> commands, String label, String command) {
        Intrinsics.checkNotNullParameter(commands, "commands");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(command, "command");
        // The trimmed label is the one both validated and stored, so "  top  " is saved as "top".
        String trimmedLabel = StringsKt.trim(label).toString();
        // Only the label is passed through StringsKt.trim. The command string is validated and stored
        // exactly as given.
        String validateCommand = validateCommand(trimmedLabel, command);
        if (validateCommand == null) {
            // The new command goes first: [A, B] becomes [N, A, B], with N holding a fresh UUID
            // id. Labels and commands are not checked for duplicates.
            return (List) CollectionsKt.plus(CollectionsKt.listOf(new TerminalQuickCommand(UUID.randomUUID().toString(), trimmedLabel, command)), commands);
        }
        throw new IllegalArgumentException(validateCommand.toString());
    }

    public final List<TerminalQuickCommand> getDefaultCommands() {
        // CollectionsKt.toList returns a new list, so changes to the result do not reach
        // DEFAULT_COMMANDS.
        return CollectionsKt.toList(DEFAULT_COMMANDS);
    }

    /**
     * Keeps every entry whose id differs. All entries with a matching id are dropped, and an
     * unknown id returns a copy with the same contents.
     */
    public final List<TerminalQuickCommand> removeCommand(List<TerminalQuickCommand> commands, String id) {
        Intrinsics.checkNotNullParameter(commands, "commands");
        Intrinsics.checkNotNullParameter(id, "id");
        ArrayList arrayList = new ArrayList();
        for (Object obj : commands) {
            if (!Intrinsics.areEqual(((TerminalQuickCommand) obj).getId(), id)) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    public final List<TerminalQuickCommand> updateCommand(List<TerminalQuickCommand> commands, String id, String label, String command) {
        Intrinsics.checkNotNullParameter(commands, "commands");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(command, "command");
        String trimmedLabel = StringsKt.trim(label).toString();
        // Validation comes before any list is built, so invalid input throws without producing a
        // partial result.
        String validateCommand = validateCommand(trimmedLabel, command);
        if (validateCommand == null) {
            List<TerminalQuickCommand> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(commands, 10));
            for (TerminalQuickCommand terminalQuickCommand : commands) {
                if (Intrinsics.areEqual(terminalQuickCommand.getId(), id)) {
                    // Mask 1 keeps the existing id. Every entry with a matching id is replaced and
                    // stays at its position. An unknown id leaves every entry as it was.
                    terminalQuickCommand = TerminalQuickCommand.copy$default(terminalQuickCommand, null, trimmedLabel, command, 1, null);
                }
                arrayList.add(terminalQuickCommand);
            }
            return arrayList;
        }
        throw new IllegalArgumentException(validateCommand.toString());
    }

    /**
     * Returns null when both values pass, otherwise the message for the first failed check. The
     * checks run in order: empty label, label over 20 chars, blank command, command over 4096
     * chars. The label is trimmed again here so direct callers get the same rule.
     */
    public final String validateCommand(String label, String command) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(command, "command");
        String trimmedLabel = StringsKt.trim(label).toString();
        if (trimmedLabel.length() == 0) {
            return "\u5feb\u6377\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a";
        }
        // Length counts UTF-16 chars after trimming: a 20-char label passes, and a 21-char label
        // fails.
        if (trimmedLabel.length() > 20) {
            return "\u5feb\u6377\u540d\u79f0\u4e0d\u80fd\u8d85\u8fc720\u4e2a\u5b57\u7b26";
        }
        // Empty or whitespace-only commands fail here. A command with content is kept untrimmed,
        // so its surrounding spaces count toward the 4096 limit.
        if (StringsKt.isBlank(command)) {
            return "\u547d\u4ee4\u4e0d\u80fd\u4e3a\u7a7a";
        }
        if (command.length() > 4096) {
            return "\u547d\u4ee4\u4e0d\u80fd\u8d85\u8fc74096\u4e2a\u5b57\u7b26";
        }
        return null;
    }
}
