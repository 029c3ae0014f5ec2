/*
 * Shows a keypad of fixed device-control buttons, a wireless-debug status label and a two-column
 * grid of user-defined buttons. Every click goes to a ControlPanelListener taken from the host in
 * onAttach. Callers can set the port and the custom buttons before the view exists. They are
 * stored and applied in onViewCreated, so these setters can be called at any point in the
 * lifecycle. The binding and every view helper that reads it work only between onCreateView and
 * onDestroyView.
 */
package com.bramerio.adbassist.workbench.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.allen.library.shape.ShapeButton
import com.bramerio.adbassist.model.CustomControlButton
import app.ui.binding.KeypadBinding
import app.ui2.ControlPanelListener
import app.ui2.TextIconHelper
import res.ColorRes
import res.DimenRes
import res.DrawableRes
import res.LayoutRes
import app.ui.ToastHelper

class WorkbenchControlFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no views after they
     * are torn down.
     */
    private var viewBinding: KeypadBinding? = null
    /**
     * Null when the host does not implement ControlPanelListener or after detach; every click uses
     * a safe call, so clicks then do nothing.
     */
    private var keyButtonHandler: ControlPanelListener? = null
    private var portValue = ""
    /**
     * Separates "never set" from a port set to an empty string; refreshPortLabel reapplies the
     * port only when this is true.
     */
    private var hasPortValue = false
    private var customButtons: List<CustomControlButton> = emptyList()

    /**
     * Throws if read outside the view lifetime, so the helpers that use it (setButtonLabels,
     * populateCustomControls, createButton) must run only while the view exists.
     */
    val binding: KeypadBinding
        get() = viewBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = KeypadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnHome.setOnClickListener { keyButtonHandler?.onHomeClick() }
        binding.btnBack.setOnClickListener { keyButtonHandler?.onBackClick() }
        binding.btnRecentTasks.setOnClickListener { keyButtonHandler?.onRecentTasksClick() }
        binding.btnPowerKey.setOnClickListener { keyButtonHandler?.onPowerKeyClick() }
        binding.btnVolumeUp.setOnClickListener { keyButtonHandler?.onVolumeUpClick() }
        binding.btnVolumeDown.setOnClickListener { keyButtonHandler?.onVolumeDownClick() }
        binding.btnMute.setOnClickListener { keyButtonHandler?.onMuteClick() }
        binding.btnScreenPower.setOnClickListener { keyButtonHandler?.onScreenPowerClick() }
        binding.btnRotate.setOnClickListener { keyButtonHandler?.onRotateClick() }
        binding.btnWirelessDebug.setOnClickListener { keyButtonHandler?.onWirelessDebugClick() }
        binding.btnScreenshot.setOnClickListener { keyButtonHandler?.onScreenshotClick() }
        binding.btnReboot.setOnClickListener { keyButtonHandler?.onRebootClick() }
        binding.btnAnimSpeed.setOnClickListener { keyButtonHandler?.onAnimSpeedClick() }
        binding.btnDpi.setOnClickListener { keyButtonHandler?.onDpiClick() }
        binding.btnResolution.setOnClickListener { keyButtonHandler?.onResolutionClick() }
        binding.btnVibrate.setOnClickListener { keyButtonHandler?.onVibrateClick() }
        binding.btnBrightness.setOnClickListener { keyButtonHandler?.onBrightnessClick() }
        binding.btnAddCustomControl.setOnClickListener { keyButtonHandler?.onAddControlClick() }
        TextIconHelper.applyLeadingIcon(
            binding.btnAddCustomControl,
            DrawableRes.addControlIcon,
            ContextCompat.getColor(requireContext(), ColorRes.addControlIconTint)
        )
        // setButtonLabels already applies the current port to the debug label, and
        // refreshPortLabel reapplies it only when a port was explicitly set.
        setButtonLabels()
        populateCustomControls()
        refreshPortLabel()
    }

    /**
     * Without a view the port is only stored; onViewCreated shows it later.
     */
    fun setPort(portText: String) {
        portValue = portText
        hasPortValue = true
        setDebugStatus(portText)
    }

    fun setDebugStatus(portText: String) {
        val normalizedPort = portText.trim()
        // Counts as open only when the trimmed text parses to a positive Int: " 5555 " is open and
        // shows "5555"; "0", "-1", "abc" and "" are closed.
        val isDebugOpen = normalizedPort.toIntOrNull()?.takeIf { it > 0 } != null
        // The safe call makes this store nothing and change nothing when no view exists; setPort
        // keeps the value for onViewCreated.
        viewBinding?.btnWirelessDebug?.text = when {
            isDebugOpen -> "无线调试：开 $normalizedPort"
            else -> "无线调试：关"
        }
    }

    fun setCustomControls(buttons: List<CustomControlButton>) {
        customButtons = buttons
        // Without a view, populateCustomControls would throw on binding, so the list is only
        // stored and built later in onViewCreated.
        if (viewBinding != null) {
            populateCustomControls()
        }
    }

    fun showToast(message: String) {
        val normalizedMessage = message.trim()
        // requireContext throws when the fragment is not added, so blank messages and detached
        // fragments are skipped.
        if (normalizedMessage.isBlank() || !isAdded) return
        ToastHelper.makeToast(
            requireContext(),
            normalizedMessage,
            if (normalizedMessage.length > 24 || normalizedMessage.contains('\n')) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // `as?` yields null rather than throwing when the host does not implement the listener.
        keyButtonHandler = context as? ControlPanelListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onDetach() {
        keyButtonHandler = null
        super.onDetach()
    }

    private fun refreshPortLabel() {
        if (hasPortValue) {
            setDebugStatus(portValue)
        }
    }

    fun setButtonLabels() {
        binding.btnBack.text = "返回"
        binding.btnRecentTasks.text = "最近任务"
        binding.btnPowerKey.text = "电源键"
        binding.btnVolumeUp.text = "音量+"
        binding.btnVolumeDown.text = "音量-"
        binding.btnMute.text = "静音"
        binding.btnScreenPower.text = "屏幕电源"
        binding.btnRotate.text = "旋转开关"
        binding.btnWirelessDebug.text = "无线调试"
        binding.btnScreenshot.text = "截图"
        binding.btnReboot.text = "高级重启"
        binding.btnAnimSpeed.text = "动画速度"
        binding.btnDpi.text = "修改 DPI"
        binding.btnResolution.text = "修改分辨率"
        binding.btnVibrate.text = "振动控制"
        binding.btnBrightness.text = "亮度控制"
        // Replaces the plain debug label set just above with the status for the stored port; an
        // unset port shows the closed label.
        setDebugStatus(portValue)
    }

    fun populateCustomControls() {
        val container = binding.gridCustomControls
        // Clearing first makes repeated calls rebuild the grid instead of appending duplicate
        // rows.
        container.removeAllViews()
        if (customButtons.isEmpty()) {
            container.visibility = View.GONE
            return
        }

        container.visibility = View.VISIBLE
        val columns = columnCount()
        // With 2 columns, 5 buttons become rows of 2, 2 and 1, and the last row gets one spacer.
        val rows = customButtons.chunked(columns)
        rows.forEachIndexed { rowIndex, rowButtons ->
            val rowLayout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                // Only rows after the first get the 8dp top margin; the first row receives
                // margin-free params at the null check below.
                if (rowIndex > 0) {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        this@WorkbenchControlFragment.resources.getDimensionPixelSize(DimenRes.customControlRowHeight)
                    ).apply {
                        topMargin = dpToPx(8)
                    }
                }
            }

            rowButtons.forEachIndexed { columnIndex, button ->
                rowLayout.addView(createButton(button, columnIndex, columns))
            }

            // Fill the remaining columns so buttons in a short row keep the same width.
            repeat(columns - rowButtons.size) { spacerIndex ->
                rowLayout.addView(createSpacer(rowButtons.size + spacerIndex, columns))
            }

            if (rowLayout.layoutParams == null) {
                rowLayout.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(DimenRes.customControlRowHeight)
                )
            }
            container.addView(rowLayout)
        }
    }

    fun createButton(
        customButton: CustomControlButton,
        columnIndex: Int,
        columnCount: Int
    ): ShapeButton {
        // Passing the parent lets the inflater resolve layout attributes without attaching the
        // view; its params are replaced further down anyway.
        val button = layoutInflater.inflate(
            LayoutRes.customControlButton,
            binding.gridCustomControls,
            false
        ) as ShapeButton
        button.text = customButton.name
        // A click edits the button and a long press removes it; returning true consumes the long
        // press so the click does not also fire.
        button.setOnClickListener {
            keyButtonHandler?.onEditButton(customButton)
        }
        button.setOnLongClickListener {
            keyButtonHandler?.onRemoveButton(customButton)
            true
        }
        button.layoutParams = buttonLayoutParams(columnIndex, columnCount)
        return button
    }

    fun createSpacer(columnIndex: Int, columnCount: Int): Space {
        return Space(requireContext()).apply {
            this.layoutParams = buttonLayoutParams(columnIndex, columnCount)
            // An invisible Space still takes its weighted width, which keeps a short row aligned
            // with full rows.
            visibility = View.INVISIBLE
        }
    }

    fun buttonLayoutParams(columnIndex: Int, columnCount: Int): LinearLayout.LayoutParams {
        // Zero width with weight 1 splits the row equally. Only the inner edges get 4dp, so
        // adjacent cells are 8dp apart and the outer edges stay flush. With 2 columns, column 0
        // gets only marginEnd and column 1 gets only marginStart.
        return LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
            if (columnIndex > 0) {
                marginStart = dpToPx(4)
            }
            if (columnIndex < columnCount - 1) {
                marginEnd = dpToPx(4)
            }
        }
    }

    fun columnCount(): Int {
        // Fixed at 2; both the row chunking and the margin rules take their column count from
        // here.
        return 2
    }

    private fun dpToPx(value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 4dp at density 2.625 is 10.5 +
        // 0.5 = 11px.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }
}
