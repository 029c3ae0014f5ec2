/*
 * Turns one line of user-typed fastboot text into a FastbootResult, which is either a Rejected
 * code with a message or an Accepted user action. parseCommand trims the input, strips a leading
 * fastboot or fastboot.exe word, tokenizes with splitArgs, consumes global options, then
 * dispatches on the lowercased first token. The helpers below it validate names and build the
 * command objects. The other public functions read device replies (hex numbers, lock state),
 * format download headers and resolve slot suffixes, and no state is kept between calls.
 */
package app.fastboot

import java.util.Locale

object FastbootCommandParser {
    fun parseCommand(input: String): FastbootResult {
        val raw = input.trim()
        if (raw.isEmpty()) return error(FastbootErrorCode.EMPTY, "请输入 Fastboot 命令")
        // Only 0x20..0x7e passes, so tabs and non-ASCII are rejected; this also makes every
        // character one UTF-8 byte for the 64-byte check below.
        if (raw.any { it.code !in 0x20..0x7e }) {
            return error(FastbootErrorCode.INVALID, "命令只能包含 ASCII 可打印字符")
        }
        // "fastboot devices" becomes "devices" and a bare "FASTBOOT.EXE" becomes empty, while
        // "fastbootx" is left alone because the prefix must end at whitespace or end of input.
        val command = FASTBOOT_PREFIX_REGEX.replace(raw, "").trim()
        if (command.isEmpty()) return error(FastbootErrorCode.EMPTY, "请输入 Fastboot 命令")
        // A null from splitArgs means a quote was left open; an input of only whitespace after the
        // prefix cannot reach here, but an input like "''" still yields one empty token.
        val tokens = splitArgs(command) ?: return error(FastbootErrorCode.INVALID, "Fastboot 命令引号不完整")
        if (tokens.isEmpty()) return error(FastbootErrorCode.EMPTY, "请输入 Fastboot 命令")
        var index = 0
        var disableVerity = false
        var disableVerification = false
        // Leading "--" tokens are global options, matched case-insensitively; each may appear once
        // and any other option rejects the whole command.
        while (index < tokens.size && tokens[index].startsWith("--")) {
            when (tokens[index].lowercase(Locale.US)) {
                "--disable-verity" -> {
                    if (disableVerity) return error(FastbootErrorCode.INVALID, "--disable-verity 不能重复")
                    disableVerity = true
                }
                "--disable-verification" -> {
                    if (disableVerification) return error(FastbootErrorCode.INVALID, "--disable-verification 不能重复")
                    disableVerification = true
                }
                else -> return error(FastbootErrorCode.UNSUPPORTED, "不支持该 Fastboot 全局选项")
            }
            index++
        }
        if (index >= tokens.size) return error(FastbootErrorCode.INVALID, "Fastboot 命令缺少操作")
        // action holds the command word and its arguments, with the options removed.
        val action = tokens.drop(index)
        val name = action.first().lowercase(Locale.US)
        // head lets "flash:x" or "boot:x" reach its own branch and get that command's usage error
        // instead of falling through to the raw fallback.
        val head = name.substringBefore(':')
        // Options are only passed on through FastbootFlashCommand, so every other command refuses
        // them here rather than silently dropping them.
        if ((disableVerity || disableVerification) && name != "flash") {
            return error(FastbootErrorCode.UNSUPPORTED, "该选项目前只支持 flash 命令")
        }
        // devices, help and version are answered locally and take no arguments.
        if (name in LOCAL_COMMANDS) {
            val local = when (name) {
                "devices" -> LocalCommandType.DEVICES
                "help" -> LocalCommandType.HELP
                else -> LocalCommandType.VERSION
            }
            return if (action.size == 1) {
                FastbootResult.Accepted(FastbootUserAction.LocalProtocol(local))
            } else {
                error(FastbootErrorCode.INVALID, "本地 Fastboot 命令不接受参数")
            }
        }
        if (head == "flash") {
            // "flash boot a.img" gives partition "boot" and file "a.img"; a quoted empty path
            // reaches the isEmpty check.
            return if (name == "flash" && action.size == 3) {
                val partition = validatePartitionName(action[1])
                    ?: return error(FastbootErrorCode.INVALID, "刷入分区名称不正确")
                val file = action[2].trim()
                if (file.isEmpty()) return error(FastbootErrorCode.FILE_REQUIRED, "flash 命令缺少镜像路径")
                FastbootResult.Accepted(FastbootUserAction.FlashProtocol(
                    FastbootFlashCommand(partition, file, disableVerity, disableVerification, raw),
                ))
            } else {
                error(FastbootErrorCode.FILE_REQUIRED, "flash 命令格式为：flash <分区> <镜像路径>")
            }
        }
        if (head == "boot") {
            return if (name == "boot" && action.size == 2) fileCommand(FastbootUserAction::FileProtocol, action[1], raw)
            else error(FastbootErrorCode.FILE_REQUIRED, "boot 命令格式为：boot <镜像路径>")
        }
        if (head == "download") {
            return if (name == "download" && action.size == 2) fileCommand(FastbootUserAction::DownloadProtocol, action[1], raw)
            else error(FastbootErrorCode.FILE_REQUIRED, "download 命令格式为：download <文件路径>")
        }
        if (head == "fetch") {
            return if (name == "fetch" && action.size == 3) {
                val partition = validatePartitionName(action[1])
                    ?: return error(FastbootErrorCode.FILE_REQUIRED, "fetch 分区名称不正确")
                val file = action[2].trim()
                if (file.isEmpty()) return error(FastbootErrorCode.FILE_REQUIRED, "fetch 命令缺少保存路径")
                FastbootResult.Accepted(
                    FastbootUserAction.FetchProtocol(FetchCommand(partition, file, raw)),
                )
            } else {
                error(FastbootErrorCode.FILE_REQUIRED, "fetch 命令格式为：fetch <分区> <保存路径>")
            }
        }
        if (head == "update") {
            return if (name == "update" && action.size == 2) {
                val file = action[1].trim()
                if (file.isEmpty()) return error(FastbootErrorCode.FILE_REQUIRED, "update 命令缺少刷机包路径")
                FastbootResult.Accepted(
                    FastbootUserAction.UpdateProtocol(UpdateCommand(file, raw)),
                )
            } else {
                error(FastbootErrorCode.FILE_REQUIRED, "update 命令格式为：update <刷机包路径>")
            }
        }
        if (head == "format") {
            // Accepts "format userdata" or "format:userdata"; any other shape takes the null
            // branch, whose elvis returns the usage error.
            val partitionName = if (name == "format" && action.size == 2) action[1] else if (name.startsWith("format:") && action.size == 1) name.substringAfter(':') else null
                ?: return error(FastbootErrorCode.FILE_REQUIRED, "format 命令格式为：format <分区>")
            val partition = validatePartitionName(partitionName)
                ?: return error(FastbootErrorCode.FILE_REQUIRED, "format 分区名称不正确")
            return FastbootResult.Accepted(
                FastbootUserAction.FormatProtocol(FastbootFormatCommand(partition, "format:$partition", raw)),
            )
        }

        // Every branch yields a Protocol action or a Rejected result. Colon and space forms map to
        // the same wire text, for example "erase userdata" becomes "erase:userdata".
        val accepted = when {
            name == "getvar" && action.size == 2 -> getVariable(action[1])
            name.startsWith("getvar:") && action.size == 1 -> getVariable(name.substringAfter(':'))
            name == "erase" && action.size == 2 -> buildArgCommand("erase", action[1], ConfirmLevel.CONFIRM)
            name.startsWith("erase:") && action.size == 1 -> buildArgCommand("erase", name.substringAfter(':'), ConfirmLevel.CONFIRM)
            name == "set_active" && action.size == 2 -> buildArgCommand("set_active", action[1], ConfirmLevel.CONFIRM)
            name.startsWith("set_active:") && action.size == 1 -> buildArgCommand("set_active", name.substringAfter(':'), ConfirmLevel.CONFIRM)
            name == "oem" && action.size > 1 -> argsCommand("oem", action, ConfirmLevel.CONFIRM)
            name == "flashing" && action.size > 1 -> argsCommand("flashing", action, ConfirmLevel.CONFIRM)
            name == "reboot" && action.size == 1 -> rawCommand("reboot", ConfirmLevel.CONFIRM)
            // The second word is compared ignoring case, so "reboot Bootloader" sends
            // "reboot-bootloader".
            name == "reboot" && action.size == 2 && action[1].equals("bootloader", true) -> rawCommand("reboot-bootloader", ConfirmLevel.CONFIRM)
            name == "reboot" && action.size == 2 && action[1].equals("fastboot", true) -> rawCommand("reboot-fastboot", ConfirmLevel.CONFIRM)
            name == "reboot-bootloader" && action.size == 1 -> rawCommand("reboot-bootloader", ConfirmLevel.CONFIRM)
            name == "reboot-fastboot" && action.size == 1 -> rawCommand("reboot-fastboot", ConfirmLevel.CONFIRM)
            else -> rawCommand(command, ConfirmLevel.CONFIRM)
        }
        if (accepted !is FastbootResult.Accepted) return accepted
        // The cast holds because each when branch builds its action through rawCommand.
        val protocol = accepted.action as FastbootUserAction.Protocol
        // The encoded wire command may not exceed 64 bytes
        if (protocol.command.wireCommand.toByteArray(Charsets.UTF_8).size > 64) {
            return error(FastbootErrorCode.TOO_LONG, "Fastboot 命令不能超过 64 字节")
        }
        // Rebuilt so the display text is the user's raw input instead of the wire command that
        // rawCommand copied into both fields.
        return FastbootResult.Accepted(FastbootUserAction.Protocol(FastbootCommand(
            protocol.command.wireCommand,
            raw,
            protocol.command.risk,
        )))
    }

    fun getVariable(name: String): FastbootResult {
        val variable = validateVariableName(name)
            ?: return error(FastbootErrorCode.INVALID, "Fastboot 变量名不正确")
        // Variable reads need no confirmation, unlike every other raw command.
        return rawCommand("getvar:$variable", ConfirmLevel.NONE)
    }

    fun buildArgCommand(command: String, arg: String, confirm: ConfirmLevel): FastbootResult {
        // The argument must pass the same 48-character token check as variable names, so "erase"
        // with "user data" is rejected.
        val value = validateVariableName(arg) ?: return error(FastbootErrorCode.INVALID, "Fastboot 命令参数不正确")
        return rawCommand("$command:$value", confirm)
    }

    fun getBootPartitions(): List<String> = BOOT_PARTITIONS

    fun validateVariableName(value: String): String? {
        val variable = value.trim()
        // Trims first and then allows 1..48 characters from letters, digits, underscore, dot and
        // hyphen.
        return variable.takeIf { it.isNotEmpty() && it.length <= 48 && TOKEN_REGEX.matches(it) }
    }

    fun validatePartitionName(value: String): String? {
        val partition = value.trim()
        return partition.takeIf { it.isNotBlank() && it.length <= 48 && Regex("""[A-Za-z0-9_.-]+""").matches(it) }
    }

    fun parseHex(message: String): Long? {
        // "0x1000" gives 4096; an empty string or non-hex text gives null instead of throwing.
        val value = message.trim().removePrefix("0x").removePrefix("0X")
        return value.takeIf { it.isNotEmpty() }?.toLongOrNull(16)
    }

    /**
     * null or unrecognized text maps to UNKNOWN, matching after trimming and lowercasing.
     */
    fun parseLockState(value: String?): LockState = when (value?.trim()?.lowercase(Locale.US)) {
        "unlocked", "1", "yes", "true" -> LockState.UNLOCKED
        "locked", "0", "no", "false" -> LockState.LOCKED
        else -> LockState.UNKNOWN
    }

    /**
     * Two known but conflicting answers give UNKNOWN; otherwise the first known one wins, so
     * (null, "yes") gives UNLOCKED.
     */
    fun mergeLockState(first: String?, second: String?): LockState {
        val firstState = parseLockState(first)
        val secondState = parseLockState(second)
        if (
            firstState != LockState.UNKNOWN &&
            secondState != LockState.UNKNOWN &&
            firstState != secondState
        ) return LockState.UNKNOWN
        return if (firstState != LockState.UNKNOWN) firstState else secondState
    }

    /**
     * Case-insensitive, so "BOOT.IMG" counts.
     */
    fun isImageFile(name: String): Boolean = name.trim().lowercase(Locale.US).endsWith(".img")

    fun downloadCommand(size: Long): String {
        // The size must fit in eight hex digits; out-of-range values throw
        // IllegalArgumentException from require.
        require(size in 1..0xffff_ffffL) { "镜像大小超出 fastboot download 支持范围" }
        // 4096 becomes "download:00001000", zero-padded lowercase hex.
        return String.format(Locale.US, "download:%08x", size)
    }

    // Appends the slot suffix when the device reports slots and the name has none yet
    fun resolvePartition(partition: String, slotFlag: String?, slotValue: String?): String? {
        val value = validatePartitionName(partition) ?: return null
        // A name already ending in _a or _b, in either case, is kept as is.
        if (value.matches(Regex(".+_[ab]$", RegexOption.IGNORE_CASE))) return value
        // Devices whose slot flag is not yes, true or 1 get the plain name, for example "boot".
        if (slotFlag?.trim()?.lowercase(Locale.US) !in setOf("yes", "true", "1")) return value
        val slot = slotValue?.trim()?.lowercase(Locale.US)
        // With slots reported, "boot" and slot "a" give "boot_a"; a missing or other slot value
        // gives null, since no suffix can be chosen.
        return if (slot == "a" || slot == "b") "${value}_$slot" else null
    }

    /**
     * callback is a constructor reference such as FileProtocol, so one path check serves both boot
     * and download.
     */
    fun fileCommand(
        callback: (FastbootFileCommand) -> FastbootUserAction,
        rawPath: String,
        display: String,
    ): FastbootResult {
        val path = rawPath.trim()
        if (path.isEmpty()) return error(FastbootErrorCode.FILE_REQUIRED, "命令缺少文件路径")
        return FastbootResult.Accepted(callback(FastbootFileCommand(path, display)))
    }

    /**
     * The command string serves as both wire text and display text; parseCommand later replaces
     * the display with raw input.
     */
    fun rawCommand(command: String, confirm: ConfirmLevel): FastbootResult =
        FastbootResult.Accepted(FastbootUserAction.Protocol(
            FastbootCommand(command, command, confirm),
        ))

    fun argsCommand(
        command: String,
        action: List<String>,
        confirm: ConfirmLevel,
    ): FastbootResult {
        // Tokens are rejoined with single spaces, so ARGS_REGEX sees space-separated words; "oem
        // unlock" gives the wire text "oem unlock".
        val args = action.drop(1).joinToString(" ").trim()
        if (args.isEmpty() || !ARGS_REGEX.matches(args)) {
            return error(FastbootErrorCode.INVALID, "Fastboot 命令参数不正确")
        }
        return rawCommand("$command $args", confirm)
    }

    fun error(code: FastbootErrorCode, message: String): FastbootResult =
        FastbootResult.Rejected(code, message)

    /**
     * Whitespace splits tokens outside quotes, and either quote kind groups text without being
     * kept. For example, ab"c d"e yields the single token "abc de".
     */
    fun splitArgs(input: String): List<String>? {
        val values = mutableListOf<String>()
        val token = StringBuilder()
        var quote: Char? = null
        var active = false
        input.forEach { char ->
            when {
                quote != null && char == quote -> quote = null
                quote != null -> token.append(char)
                // Opening a quote marks a token active, so a lone '' or "" still produces an empty
                // token.
                char == '\'' || char == '"' -> {
                    quote = char
                    active = true
                }
                char.isWhitespace() -> if (active) {
                    values += token.toString()
                    token.setLength(0)
                    active = false
                }
                else -> { token.append(char); active = true }
            }
        }
        // An unclosed quote returns null, which the caller reports as incomplete quoting.
        if (quote != null) return null
        if (active) values += token.toString()
        return values
    }

    private val FASTBOOT_PREFIX_REGEX = Regex("""^(?i:fastboot(?:\.exe)?)(?:\s+|$)""")
    private val TOKEN_REGEX = Regex("""[A-Za-z0-9_.-]+""")
    private val BOOT_PARTITIONS = listOf("boot", "init_boot", "recovery")
    private val LOCAL_COMMANDS = setOf("devices", "help", "version")
    /**
     * Same characters as TOKEN_REGEX plus , : = + /, with single spaces allowed only between
     * words.
     */
    private val ARGS_REGEX = Regex("""[A-Za-z0-9_.,:=+/-]+(?: [A-Za-z0-9_.,:=+/-]+)*""")
}
