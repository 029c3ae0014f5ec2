/*
 * Terminal page view that sends every input to the ActionListener its host context implements, and
 * shows what the host pushes back. setCommands fills a three-column grid of quick commands, and
 * appendOutput adds each run to the output text. The output string outlives the view, so it is
 * restored when the view is recreated. binding is only usable between onCreateView and
 * onDestroyView.
 */
package com.bramerio.adbassist.workbench.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.terminal.quick.TerminalQuickCommand
import app.ui.binding.SearchPanelBinding
import app.ui2.ActionListener
import com.allen.library.shape.ShapeButton
import res.LayoutRes

/**
 * 终端页：输入命令执行、快捷命令列表（点击执行，长按编辑或删除）、输出区。
 * 命令与快捷命令的存取都交给实现 ActionListener 的宿主。
 */
class WorkbenchTerminalFragment : Fragment() {
    private var viewBinding: SearchPanelBinding? = null
    /**
     * Stays null if the context does not implement ActionListener, and then every event is
     * dropped.
     */
    private var listener: ActionListener? = null
    private var commands: List<TerminalQuickCommand> = emptyList()
    private var output = ""

    val binding: SearchPanelBinding
        get() = viewBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = SearchPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host gets the full text on each edit and keeps its own copy, so confirming sends no
        // text.
        binding.editText.doAfterTextChanged { listener?.onValueChanged(it?.toString().orEmpty()) }
        // Only IME_ACTION_GO is consumed and confirms; other actions return false and keep their
        // default handling.
        binding.editText.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_GO).also { if (it) listener?.onConfirm() }
        }
        binding.frameLayout1.setOnClickListener { listener?.onConfirm() }
        // 不在列表中的位置表示新增。
        binding.frameLayout2.setOnClickListener { listener?.onIndexSelected(-1) }
        // Clearing affects only this page; the host is not told.
        binding.frameLayout3.setOnClickListener { setOutput("") }
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.recyclerView.adapter = QuickCommandAdapter()
        binding.textView.text = output
    }

    fun setCommands(list: List<TerminalQuickCommand>) {
        commands = list
        // Without a view only the list is replaced; the adapter built in onViewCreated reads it
        // later.
        viewBinding?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    /** 追加一次执行的命令与输出。 */
    fun appendOutput(command: String, result: String) {
        // E.g. empty output, then "ls" with result "a", then "pwd" with "/", gives "$ ls\na\n$
        // pwd\n/".
        setOutput(output + (if (output.isEmpty()) "" else "\n") + "$ " + command + "\n" + result)
        // Posted so the scroll runs after the new text is laid out.
        viewBinding?.scrollView?.post { viewBinding?.scrollView?.fullScroll(View.FOCUS_DOWN) }
    }

    private fun setOutput(text: String) {
        output = text
        viewBinding?.textView?.text = text
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? ActionListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    private inner class QuickCommandAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = commands.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val button = layoutInflater.inflate(LayoutRes.customControlButton, parent, false)
            button.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(button) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val command = commands[position]
            (holder.itemView as ShapeButton).text = command.label
            holder.itemView.setOnClickListener { listener?.onItemSelected(command) }
            holder.itemView.setOnLongClickListener {
                // Long click passes the adapter position, not the command, and returns true so no
                // click follows.
                listener?.onIndexSelected(holder.bindingAdapterPosition)
                true
            }
        }
    }
}
