package app.fastboot

/** Why the console parser rejected an input. */
enum class FastbootErrorCode { EMPTY, INVALID, UNSUPPORTED, FILE_REQUIRED, TOO_LONG }
