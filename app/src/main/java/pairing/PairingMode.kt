package pairing

/**
 * 通知配对的入口方式：低于 Android 11 不支持；已可发通知时直接显示；否则先请求通知权限。
 */
enum class PairingMode {
    Unsupported,
    Show,
    Request,
}
