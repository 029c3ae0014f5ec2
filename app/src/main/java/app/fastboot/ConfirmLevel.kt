package app.fastboot

/** Whether a console command runs at once or after the user confirms it. */
enum class ConfirmLevel { NONE, CONFIRM }
