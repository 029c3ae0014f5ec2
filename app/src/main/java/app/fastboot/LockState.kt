package app.fastboot

/** Bootloader lock state read from getvar unlocked / device-state. */
enum class LockState { LOCKED, UNLOCKED, UNKNOWN }
