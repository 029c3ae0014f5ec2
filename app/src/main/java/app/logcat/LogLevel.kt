package app.logcat

/** logcat priority, in order of severity. */
enum class LogLevel(val badge: Char, val label: String, val title: String) {
    VERBOSE('V', "详细", "Verbose"),
    DEBUG('D', "调试", "Debug"),
    INFO('I', "信息", "Info"),
    WARN('W', "警告", "Warn"),
    ERROR('E', "错误", "Error"),
    FATAL('F', "致命", "Fatal");

    companion object {
        /** The level of a threadtime level letter; A (assert) counts as FATAL, S as none. */
        fun fromChar(letter: Char): LogLevel? = if (letter == 'A') FATAL else entries.firstOrNull { it.badge == letter }
    }
}
