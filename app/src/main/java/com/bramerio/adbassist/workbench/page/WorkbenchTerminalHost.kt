/*
 * Host of the terminal page that receives its ActionListener events. Commands run through
 * AdbClient.shell inside background, and each output is appended on the main thread. Quick
 * commands live both in commands and in the LitePal table. TerminalQuickCommands builds each new
 * list, and store rewrites the table and pushes the list to the page. show needs bind first, since
 * loading reads the activity.
 */
package com.bramerio.adbassist.workbench.page

import android.text.InputType
import android.view.ViewGroup
import app.prefs.AppPreferences
import app.terminal.quick.TerminalQuickCommand
import app.terminal.quick.TerminalQuickCommands
import app.ui.UiUtils
import app.ui2.ActionListener
import com.bramerio.adbassist.model.TerminalQuickCommandRecord
import org.litepal.LitePal

/**
 * 终端页的宿主逻辑，WorkbenchActivity 把 ActionListener 交给它：命令经 AdbClient.shell 在设备上执行，
 * 输出回到 WorkbenchTerminalFragment；快捷命令存为 TerminalQuickCommandRecord（LitePal），
 * 默认命令只在首次使用时写入一次。
 */
class WorkbenchTerminalHost : WorkbenchShellHost(), ActionListener {
    private var page: WorkbenchTerminalFragment? = null
    private var commands: List<TerminalQuickCommand> = emptyList()
    /** 输入框里的命令。 */
    private var typed = ""

    fun show(container: ViewGroup, frame: ViewGroup) {
        page = attach(container, frame) as? WorkbenchTerminalFragment
        commands = loadCommands()
        page?.setCommands(commands)
    }

    /** 点击快捷命令：执行。 */
    override fun onItemSelected(command: TerminalQuickCommand) = run(command.command)

    /** 长按快捷命令：编辑或删除；不在列表中的位置为新增。 */
    override fun onIndexSelected(index: Int) {
        // Positions outside the list, such as -1 from the add button, open an empty editor.
        val command = commands.getOrNull(index) ?: return edit(null)
        // Item 0 edits; any other choice deletes by id.
        choose(command.label, listOf("编辑", "删除")) { which ->
            if (which == 0) edit(command) else store(TerminalQuickCommands.INSTANCE.removeCommand(commands, command.id))
        }
    }

    override fun onValueChanged(value: String) {
        typed = value
    }

    /** 执行输入的命令。 */
    override fun onConfirm() {
        if (typed.isBlank()) toast("请输入命令") else run(typed.trim())
    }

    /**
     * On failure background shows a toast and nothing is appended.
     */
    private fun run(command: String) = background { c ->
        val out = c.shell(command)
        ui { page?.appendOutput(command, out) }
    }

    /** 新增（command 为 null）或编辑快捷命令；校验不通过时提示原因，不保存。 */
    private fun edit(command: TerminalQuickCommand?) {
        val ctx = activity ?: return
        val label = UiUtils.createInputField(ctx, "快捷名称", command?.label.orEmpty(), InputType.TYPE_CLASS_TEXT)
        // A new command starts from the typed text, so a typed line can be saved directly.
        val line = UiUtils.createInputField(ctx, "Shell 命令", command?.command ?: typed, InputType.TYPE_CLASS_TEXT)
        val card = UiUtils.createCardLayout(ctx)
        card.addView(label)
        card.addView(line)
        UiUtils.createDialogBuilder(ctx)
            .setTitle(if (command == null) "添加快捷命令" else "编辑快捷命令")
            .setView(card)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存") { _, _ ->
                val quick = TerminalQuickCommands.INSTANCE
                try {
                    store(if (command == null) quick.addCommand(commands, label.text.toString(), line.text.toString())
                        else quick.updateCommand(commands, command.id, label.text.toString(), line.text.toString()))
                } catch (e: IllegalArgumentException) {
                    // A broken rule with no message shows nothing, since toast drops blank text.
                    toast(e.message.orEmpty())
                }
            }
            .show()
    }

    /** 首次使用时写入默认命令，之后只读存储的列表（删光了也不再写入）。 */
    private fun loadCommands(): List<TerminalQuickCommand> {
        val ctx = activity ?: return emptyList()
        val prefs = AppPreferences.INSTANCE
        // The flag is set once, so a list emptied later stays empty.
        if (!prefs.isTerminalQuickCommandsInitialized(ctx)) {
            store(TerminalQuickCommands.INSTANCE.defaultCommands)
            prefs.setTerminalQuickCommandsInitialized(ctx, true)
        }
        return LitePal.order("displayOrder").find(TerminalQuickCommandRecord::class.java)
            .map { TerminalQuickCommand(it.commandId, it.label, it.command) }
    }

    /** 以列表顺序重写存储，保留原有记录的创建时间。 */
    private fun store(list: List<TerminalQuickCommand>) {
        // Old records are read before the delete so their timestamps can be carried over by
        // commandId.
        val old = LitePal.order("displayOrder").find(TerminalQuickCommandRecord::class.java).associateBy { it.commandId }
        val now = System.currentTimeMillis()
        LitePal.deleteAll(TerminalQuickCommandRecord::class.java)
        list.forEachIndexed { index, quick ->
            val before = old[quick.id]
            TerminalQuickCommandRecord().apply {
                commandId = quick.id
                label = quick.label
                command = quick.command
                // Order is the list index; e.g. the third command stores 2.
                displayOrder = index
                createdAt = before?.createdAt ?: now
                // E.g. a command that was only moved keeps updatedAt, while a changed label or
                // command gets now.
                updatedAt = if (before != null && before.label == quick.label && before.command == quick.command) before.updatedAt else now
            }.save()
        }
        // Memory and page take the same list, so page positions match indexes into commands.
        commands = list
        page?.setCommands(list)
    }
}
