package app.fastboot

/** Console commands answered by the app itself. */
enum class LocalCommandType { DEVICES, HELP, VERSION }
