package app.fastboot

/** What an accepted console input asks for. */
sealed class FastbootUserAction {
    data class Protocol(val command: FastbootCommand) : FastbootUserAction()
    data class LocalProtocol(val type: LocalCommandType) : FastbootUserAction()
    data class FlashProtocol(val command: FastbootFlashCommand) : FastbootUserAction()
    data class FileProtocol(val command: FastbootFileCommand) : FastbootUserAction()
    data class DownloadProtocol(val command: FastbootFileCommand) : FastbootUserAction()
    data class FetchProtocol(val command: FetchCommand) : FastbootUserAction()
    data class UpdateProtocol(val command: UpdateCommand) : FastbootUserAction()
    data class FormatProtocol(val command: FastbootFormatCommand) : FastbootUserAction()
}

/** fetch: reads a partition into the file named by outputToken. */
data class FetchCommand(val partition: String, val outputToken: String, val displayCommand: String)

/** update: flashes the images of an update zip. */
data class UpdateCommand(val packageToken: String, val displayCommand: String)
