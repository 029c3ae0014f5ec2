/*
 * Hosts a TextureView that shows a remote screen, plus a settings panel, a draggable floating menu
 * and a panel of remote keys. Touches on the texture, surface callbacks, button clicks and key
 * codes all go to the host context, which is cast to TextureListener in onAttach. State lives in
 * private fields, and the bind* methods push it into the view binding. The public setters store
 * their values first and touch the views only while a binding exists, so refreshPanel in
 * onViewCreated can apply them later. Settings come from AppPreferences when the view is created
 * and are written back after each user change.
 */
package com.bramerio.adbassist.workbench.page

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import app.ui.binding.SettingsPanelBinding
import app.ui2.TextureListener
import kotlin.math.abs
import app.prefs.AppPreferences
import adb.parse.RemoteScreenAction
import adb.parse.RemoteScreenControls
import adb.parse.RemoteScreenLayoutInsets
import adb.parse.RemoteScreenOptions
import adb.parse.RemoteScreenSettings
import res.DrawableRes
import app.ui.UiUtils

/**
 * Every view access goes through _binding, which exists only between onCreateView and
 * onDestroyView. Callbacks that may run later (posted runnables, animation end actions, public
 * setters) read it with a null check instead of calling requireBinding.
 */
class WorkbenchScreenFragment : Fragment() {


    /**
     * Null outside the view lifetime; requireBinding throws while it is null.
     */
    private var _binding: SettingsPanelBinding? = null
    /**
     * Stays null when the host context does not implement TextureListener. Every forwarded action
     * then does nothing, and the touch and surface callbacks fall back to their default results.
     */
    private var textureListener: TextureListener? = null

    /**
     * These six flags mirror the last applyState call and outlive the view, so a recreated view is
     * rebuilt from them.
     */
    private var isRunning = false
    private var isCollapsed = false
    private var isFloatingMenuEnabled = false
    private var isRemotePanelOpen = false
    private var isArrowFlipped = false
    private var isScreenOffEnabled = false
    /**
     * Drag and long-press state for the floating menu button. It is reset on each ACTION_DOWN and
     * read by MOVE, UP and CANCEL.
     */
    private var isDragging = false
    private var longPressHandled = false
    private var pendingLongPress: Runnable? = null
    /**
     * Raw screen coordinates of the finger and the menu position, both captured at ACTION_DOWN.
     * Each move offsets the menu from this starting point, not from the previous event.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var downViewX = 0f
    private var downViewY = 0f
    /**
     * The running padding animation, cancelled before a new one starts and when the view is
     * destroyed.
     */
    private var paddingAnimator: ValueAnimator? = null
    /**
     * Status and hint text are kept here so a recreated view shows the last values set.
     */
    private var statusText: String = "未开始远程控制"
    private var hintText: String = "点击开始远控"
    private var showHint: Boolean = true
    /**
     * Flipped by a long press on the floating button; it is not saved to preferences.
     */
    private var showDirectionKeys: Boolean = true
    /**
     * The expanded-state padding and top margin captured from the inflated layout.
     * applyFloatingMenuInsets derives its target from this.
     */
    private var insets: RemoteScreenLayoutInsets = RemoteScreenLayoutInsets.ZERO
    private var bitrateLabels: List<String> = emptyList()
    /**
     * Starts from the bitrateSelection of a RemoteScreenSettings built with fixed arguments;
     * loadSettings replaces it once the view is created.
     */
    private var bitrateIndex: Int = RemoteScreenSettings(0, 0, 0, false, false, 31, null).bitrateSelection
    private var resolutionLabels: List<String> = emptyList()
    private var resolutionIndex: Int = 0
    private var frameRateLabels: List<String> = emptyList()
    private var frameRateIndex: Int = 0
    private var isAudioEnabled: Boolean = false
    /**
     * Set around programmatic setChecked calls so the switch listeners ignore them and do not save
     * or call back into the host.
     */
    private var ignoreAudioSwitch: Boolean = false
    private var ignoreScreenOffSwitch: Boolean = false

    /**
     * Acts only when the width or height changes, not on a pure move. For example, left 0→10 with
     * right 100→110 keeps the width at 100, so nothing happens.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener {
        _,
        left,
        top,
        right,
        bottom,
        oldLeft,
        oldTop,
        oldRight,
        oldBottom
        -> if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
        // A size change can leave the floating menu outside its parent, so it is clamped again,
        // but only while the menu is enabled.
        if (isFloatingMenuEnabled) {
            requestLayoutUpdate()
        }
    } }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a host that is not a TextureListener gives null instead of throwing.
        textureListener = context as? TextureListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = SettingsPanelBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before refreshPanel so the indices and switch states shown come from
        // preferences.
        loadSettings()
        // Reads the padding and margin as inflated, before applyFloatingMenuInsets has changed
        // them.
        insets =
            RemoteScreenLayoutInsets(
                requireBinding().root.paddingLeft,
                requireBinding().root.paddingTop,
                requireBinding().root.paddingRight,
                requireBinding().root.paddingBottom,
                (requireBinding().frameLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                        ?: 0,
            )

        requireBinding().frameLayout17.setOnClickListener { onControlButtonClick() }
        requireBinding().textView4.setOnClickListener { onStartRemoteClick() }
        requireBinding().shapeLinearLayout1.setOnClickListener { onBitrateClick() }
        requireBinding().shapeLinearLayout3.setOnClickListener { onResolutionClick() }
        requireBinding().shapeLinearLayout2.setOnClickListener { onFrameRateClick() }
        requireBinding().frameLayout9.setOnClickListener { onStartClick() }
        requireBinding().frameLayout11.setOnClickListener { onResumeClick() }
        // frameLayout11 also gets a touch listener that consumes every event. Its click and
        // long-click listeners are therefore reached only through the performClick and
        // performLongClick calls in handleFloatingMenuTouch.
        requireBinding().frameLayout11.setOnLongClickListener { onFloatingLongClick() }
        requireBinding().frameLayout11.setOnTouchListener { target, event ->
            onFloatingTouch(target, event)
        }
        // frameLayout size changes reposition the floating menu through layoutChangeListener.
        requireBinding().frameLayout.addOnLayoutChangeListener(layoutChangeListener)
        requireBinding().frameLayout3.setOnClickListener { onClearClick() }
        requireBinding().frameLayout2.setOnClickListener { onDetachClick() }
        requireBinding().frameLayout1.setOnClickListener { onResetClick() }
        requireBinding().frameLayout13.setOnClickListener { onPauseClick() }
        requireBinding().frameLayout10.setOnClickListener { onCancelClick() }
        requireBinding().frameLayout12.setOnClickListener { onPowerKeyClick() }
        requireBinding().frameLayout8.setOnClickListener { onUpKeyClick() }
        requireBinding().frameLayout6.setOnClickListener { onLeftKeyClick() }
        requireBinding().frameLayout4.setOnClickListener { onCenterKeyClick() }
        requireBinding().frameLayout7.setOnClickListener { onRightKeyClick() }
        requireBinding().frameLayout5.setOnClickListener { onDownKeyClick() }
        requireBinding().frameLayout14.setOnClickListener { onVolumeDownKeyClick() }
        requireBinding().frameLayout15.setOnClickListener { onMuteKeyClick() }
        requireBinding().frameLayout16.setOnClickListener { onVolumeUpKeyClick() }
        requireBinding().switch1.setOnCheckedChangeListener { _, isChecked ->
            onAudioCheckedChanged(isChecked)
        }
        requireBinding().switch2.setOnCheckedChangeListener { _, isChecked ->
            onScreenOffCheckedChanged(isChecked)
        }
        // Returns false when there is no host listener, so the touch is not consumed.
        requireBinding().textureView.setOnTouchListener { target, event ->
            textureListener?.onTouchEvent(target, event) ?: false
        }
        requireBinding().textureView.surfaceTextureListener =
            object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int,
                ) {
                    textureListener?.onSurfaceAvailable(surface, width, height)
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int,
                ) {
                    textureListener?.onSurfaceSizeChanged(surface, width, height)
                }

                // With no host listener this returns true, so the TextureView releases the
                // SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean =
                    textureListener?.onSurfaceDestroyed(surface) ?: true

                // Called for every new frame.
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                    textureListener?.onSurfaceTextureUpdated(surface)
                }
            }

        // Falls back to the RemoteScreenOptions labels only when any of the three lists is empty.
        // Lists given earlier through setLabels are kept only if all three are non-empty.
        if (bitrateLabels.isEmpty() || resolutionLabels.isEmpty() || frameRateLabels.isEmpty()) {
            bitrateLabels = RemoteScreenOptions.bitrateOptions.map { (it as RemoteScreenOptions.BitrateOption).label }
            resolutionLabels = RemoteScreenOptions.resolutionOptions.map { (it as RemoteScreenOptions.ResolutionOption).label }
            frameRateLabels = RemoteScreenOptions.frameRateOptions.map { (it as RemoteScreenOptions.FrameRateOption).label }
        }
        // Pushes every stored field into the new views without animation.
        refreshPanel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animator's update listener holds the old binding, so it must stop before the binding
        // is dropped.
        paddingAnimator?.cancel()
        paddingAnimator = null

        // A long press still posted on the button would otherwise fire after the view is gone.
        cancelPendingLongPress(_binding?.frameLayout11)
        _binding?.frameLayout?.removeOnLayoutChangeListener(layoutChangeListener)
        _binding?.textureView?.setOnTouchListener(null)
        _binding?.frameLayout11?.setOnTouchListener(null)
        _binding?.frameLayout11?.setOnLongClickListener(null)
        _binding?.frameLayout11?.setOnClickListener(null)
        _binding?.textureView?.surfaceTextureListener = null
        _binding = null
    }

    override fun onDetach() {
        textureListener = null
        super.onDetach()
    }

    /**
     * Stores the values. They are shown at once if the view exists, otherwise on the next
     * refreshPanel.
     */
    fun setStatus(status: String, hint: String, showHint: Boolean = true) {
        statusText = status
        hintText = hint
        this.showHint = showHint
        _binding?.let(::bindStatus)
    }

    fun setHintText(text: String, visible: Boolean) {
        hintText = text
        showHint = visible
        _binding?.let(::bindStatus)
    }

    /**
     * The indices are stored as given. bindLabels clamps them into range once a view exists.
     */
    fun setLabels(
        bitrateLabels: List<String>,
        selectedBitrate: Int,
        resolutionLabels: List<String>,
        selectedResolution: Int,
        frameRateLabels: List<String>,
        selectedFrameRate: Int,
    ) {
        this.bitrateLabels = bitrateLabels
        bitrateIndex = selectedBitrate
        this.resolutionLabels = resolutionLabels
        resolutionIndex = selectedResolution
        this.frameRateLabels = frameRateLabels
        frameRateIndex = selectedFrameRate
        _binding?.let(::bindLabels)
    }

    /**
     * Asks the frame's parent to stop or resume intercepting touches. Does nothing without a view.
     */
    fun setTouchInterception(disallow: Boolean) {
        _binding?.frameLayout?.parent?.requestDisallowInterceptTouchEvent(disallow)
    }

    /**
     * Stores the whole remote state, then rebinds. Only a change in the collapsed flag animates
     * the screen options and padding; the menus animate on any call once the root is laid out.
     */
    fun applyState(
        running: Boolean,
        collapsed: Boolean,
        floatingMenu: Boolean,
        remotePanel: Boolean,
        arrowFlipped: Boolean,
        screenOffEnabled: Boolean,
    ) {
        // Compared before isCollapsed is overwritten below, otherwise it would always be false.
        val shouldAnimateStatus = isCollapsed != collapsed
        isRunning = running
        isCollapsed = collapsed
        isFloatingMenuEnabled = floatingMenu
        isRemotePanelOpen = remotePanel
        isArrowFlipped = arrowFlipped
        isScreenOffEnabled = screenOffEnabled
        _binding?.let { binding ->
            val attached = binding.root.isLaidOut
            bindRemoteState(binding, attached && shouldAnimateStatus)
            bindMenus(binding, attached)
            applyFloatingMenuInsets(collapsed, attached && shouldAnimateStatus)
        }
    }

    /**
     * Needs a binding, so it runs only from onViewCreated.
     */
    private fun refreshPanel() {
        val binding = requireBinding()
        bindStatus(binding)
        bindRemoteState(binding, animateStatus = false)
        bindMenus(binding, animateMenu = false)
        bindLabels(binding)
    }

    /**
     * The hint view is GONE when showHint is false, but its text is updated either way.
     */
    fun bindStatus(binding: SettingsPanelBinding) {
        binding.textView5.text = statusText
        binding.textView4.visibility = if (showHint) View.VISIBLE else View.GONE
        binding.textView4.text = hintText
    }

    /**
     * The control button's icon and description come from RemoteScreenControls for the current
     * isRunning. The option rows and both switches are disabled while a session is running.
     */
    fun bindRemoteState(binding: SettingsPanelBinding, animateStatus: Boolean) {
        val controlState = RemoteScreenControls.controlStateFor(isRunning)
        binding.imageView10.setImageResource(controlState.iconRes)
        binding.frameLayout17.contentDescription = controlState.contentDescription

        val optionsEnabled = !isRunning
        binding.shapeLinearLayout1.isEnabled = optionsEnabled
        binding.shapeLinearLayout3.isEnabled = optionsEnabled
        binding.shapeLinearLayout2.isEnabled = optionsEnabled
        binding.switch1.isEnabled = optionsEnabled
        binding.switch2.isEnabled = optionsEnabled

        // The flag keeps onAudioCheckedChanged from treating this refresh as a user toggle.
        ignoreAudioSwitch = true
        binding.switch1.isChecked = isAudioEnabled
        ignoreAudioSwitch = false

        ignoreScreenOffSwitch = true
        binding.switch2.isChecked = isScreenOffEnabled
        ignoreScreenOffSwitch = false

        // Screen options are visible only in expanded mode.
        animateScreenOptions(binding, isExpandedMode = !isCollapsed, animated = animateStatus)
    }

    /**
     * Cancels any running arrow rotation before setting a new target, so the old animation cannot
     * overwrite it. The arrow rests at 180° when flipped and 0° otherwise.
     */
    fun bindMenus(binding: SettingsPanelBinding, animateMenu: Boolean) {
        animateFloatingMenu(binding, isFloatingMenuEnabled, animateMenu)
        animateRemotePanel(binding, isRemotePanelOpen, animateMenu)
        bindDirectionKeys(binding)
        binding.imageView6.animate().cancel()
        if (animateMenu) {
            binding.imageView6
                .animate()
                .rotation(if (isArrowFlipped) 180f else 0f)
                .setDuration(180)
                .setInterpolator(DecelerateInterpolator())
                .start()
        } else {
            binding.imageView6.rotation = if (isArrowFlipped) 180f else 0f
        }
        binding.imageView4.setImageResource(
            if (isCollapsed) DrawableRes.iconCollapsed else DrawableRes.iconExpanded,
        )
    }

    /**
     * Clamps each index into its list before showing it. For example, 3 labels and index 5 gives
     * 2. An empty list gives an upper bound of 0, so the index becomes 0 and getOrNull yields
     * empty text. coerceAtLeast(0) keeps coerceIn from getting a negative maximum.
     */
    fun bindLabels(binding: SettingsPanelBinding) {
        bitrateIndex = bitrateIndex.coerceIn(0, (bitrateLabels.size - 1).coerceAtLeast(0))
        resolutionIndex = resolutionIndex.coerceIn(0, (resolutionLabels.size - 1).coerceAtLeast(0))
        frameRateIndex = frameRateIndex.coerceIn(0, (frameRateLabels.size - 1).coerceAtLeast(0))
        binding.textView1.text = bitrateLabels.getOrNull(bitrateIndex).orEmpty()
        binding.textView3.text = resolutionLabels.getOrNull(resolutionIndex).orEmpty()
        binding.textView2.text = frameRateLabels.getOrNull(frameRateIndex).orEmpty()
    }

    /**
     * The content description has three cases: panel closed; panel open with keys shown; panel
     * open with keys hidden.
     */
    fun bindDirectionKeys(binding: SettingsPanelBinding) {
        binding.linearLayout3.visibility = if (showDirectionKeys) View.VISIBLE else View.GONE
        binding.frameLayout11.contentDescription =
            when {
                !isRemotePanelOpen -> "展开遥控面板"
                showDirectionKeys -> "收起遥控面板，长按隐藏方向键"
                else -> "收起遥控面板，长按显示方向键"
            }
    }

    /**
     * Moves the root padding and frameLayout top margin to insets.resetIf(collapsed). It returns
     * early without a binding or when the frame lacks margin params. Any running animator is
     * cancelled first so two animations never write the same padding.
     */
    fun applyFloatingMenuInsets(collapsed: Boolean, animate: Boolean = true) {
        val binding = _binding ?: return
        val targetInsets = insets.resetIf(collapsed)
        val layoutParams = binding.frameLayout.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        paddingAnimator?.cancel()
        if (!animate) {
            binding.root.setPadding(
                targetInsets.left,
                targetInsets.top,
                targetInsets.right,
                targetInsets.bottom,
            )
            // The layoutParams are reassigned so the new margin triggers a layout pass.
            layoutParams.topMargin = targetInsets.screenTopMargin
            binding.frameLayout.layoutParams = layoutParams
            requestLayoutUpdate()
            return
        }
        // Starting values are read from the views, so an interrupted animation continues from
        // where it stopped.
        val startLeft = binding.root.paddingLeft
        val startTop = binding.root.paddingTop
        val startRight = binding.root.paddingRight
        val startBottom = binding.root.paddingBottom
        val startTopMargin = layoutParams.topMargin
        // The animator runs 0→1 over 220 ms. Each frame sets padding and margin to interpolated
        // values and clamps the floating menu inside the changing area.
        paddingAnimator =
            ValueAnimator
                .ofFloat(0f, 1f)
                .apply {
                    duration = 220
                    interpolator = DecelerateInterpolator()
                    addUpdateListener {
                        val fraction = animatedValue as Float
                        binding.root.setPadding(
                            interpolate(startLeft, targetInsets.left, fraction),
                            interpolate(startTop, targetInsets.top, fraction),
                            interpolate(startRight, targetInsets.right, fraction),
                            interpolate(startBottom, targetInsets.bottom, fraction),
                        )
                        layoutParams.topMargin =
                            interpolate(startTopMargin, targetInsets.screenTopMargin, fraction)
                        binding.frameLayout.layoutParams = layoutParams
                        updateFloatingMenuPosition()
                    }
                    // At fraction 1, a final reposition is posted after the last layout pass.
                    addUpdateListener {
                        if (animatedValue as Float >= 1f) {
                            requestLayoutUpdate()
                        }
                    }
                    start()
                }
    }

    /**
     * Expanding fades in from alpha 0 and 8 dp up, but only when the view was not already visible.
     * Collapsing fades out and then resets alpha and translation so the next show starts clean.
     */
    fun animateScreenOptions(
        binding: SettingsPanelBinding,
        isExpandedMode: Boolean,
        animated: Boolean,
    ) {
        val options = binding.layoutScreenOptions
        options.animate().cancel()
        if (!animated) {
            options.alpha = 1f
            options.translationY = 0f
            options.visibility = if (isExpandedMode) View.VISIBLE else View.GONE
            return
        }
        if (isExpandedMode) {
            if (options.visibility != View.VISIBLE) {
                options.alpha = 0f
                options.translationY = -dpToPx(8).toFloat()
                options.visibility = View.VISIBLE
            }
            options
                .animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(180)
                .setInterpolator(DecelerateInterpolator())
                .start()
        } else {
            options
                .animate()
                .alpha(0f)
                .translationY(-dpToPx(8).toFloat())
                .setDuration(140)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction {
                    // Checked when the fade ends, so an expand that arrives during the fade leaves
                    // the options visible.
                    if (isCollapsed) {
                        options.visibility = View.GONE
                    }
                    options.alpha = 1f
                    options.translationY = 0f
                }.start()
        }
    }

    /**
     * Follows the same pattern as animateScreenOptions but scales between 0.96 and 1. When the
     * fade ends it hides the menu only if isFloatingMenuEnabled is still false.
     */
    fun animateFloatingMenu(
        binding: SettingsPanelBinding,
        visible: Boolean,
        animated: Boolean,
    ) {
        val menu = binding.layoutRemoteFloatingMenu
        menu.animate().cancel()
        if (!animated) {
            menu.alpha = 1f
            menu.scaleX = 1f
            menu.scaleY = 1f
            menu.visibility = if (visible) View.VISIBLE else View.GONE
            return
        }
        if (visible) {
            if (menu.visibility != View.VISIBLE) {
                menu.alpha = 0f
                menu.scaleX = 0.96f
                menu.scaleY = 0.96f
                menu.visibility = View.VISIBLE
            }
            menu.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(180)
                .setInterpolator(DecelerateInterpolator())
                .start()
        } else {
            menu
                .animate()
                .alpha(0f)
                .scaleX(0.96f)
                .scaleY(0.96f)
                .setDuration(130)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction {
                    if (!isFloatingMenuEnabled) {
                        menu.visibility = View.GONE
                    }
                    menu.alpha = 1f
                    menu.scaleX = 1f
                    menu.scaleY = 1f
                }.start()
        }
    }

    /**
     * Follows the same fade and slide pattern. Each branch also calls requestLayoutUpdate, so the
     * floating menu is clamped again after the panel's visibility changes.
     */
    fun animateRemotePanel(
        binding: SettingsPanelBinding,
        visible: Boolean,
        animated: Boolean,
    ) {
        val panel = binding.layoutRemoteControlPanel
        panel.animate().cancel()
        val translationY = dpToPx(8).toFloat()
        if (!animated) {
            panel.alpha = 1f
            panel.translationY = 0f
            panel.visibility = if (visible) View.VISIBLE else View.GONE
            requestLayoutUpdate()
            return
        }
        if (visible) {
            if (panel.visibility != View.VISIBLE) {
                panel.alpha = 0f
                panel.translationY = -translationY
                panel.visibility = View.VISIBLE
                requestLayoutUpdate()
            }
            panel
                .animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(180)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction { requestLayoutUpdate() }
                .start()
        } else {
            panel
                .animate()
                .alpha(0f)
                .translationY(-translationY)
                .setDuration(130)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction {
                    // Rechecked at the end so reopening during the fade keeps the panel visible.
                    if (!isRemotePanelOpen) {
                        panel.visibility = View.GONE
                    }
                    panel.alpha = 1f
                    panel.translationY = 0f
                    requestLayoutUpdate()
                }.start()
        }
    }

    /**
     * Posts the reposition so it runs after pending layout. The binding and the menu flag are
     * checked when it runs because the view may be gone by then.
     */
    fun requestLayoutUpdate() {
        val binding = _binding ?: return
        binding.layoutRemoteFloatingMenu.post {
            if (_binding != null && isFloatingMenuEnabled) {
                updateFloatingMenuPosition()
            }
        }
    }

    /**
     * Reapplies the menu's current position through moveFloatingMenu, which clamps it to the
     * parent's current size.
     */
    fun updateFloatingMenuPosition() {
        val menu = _binding?.layoutRemoteFloatingMenu ?: return
        moveFloatingMenu(menu.x, menu.y)
    }

    /**
     * Calls the host's onFinish only while no session is running.
     */
    fun startRemoteIfIdle() {
        if (!isRunning) {
            textureListener?.onFinish()
        }
    }

    fun applyTransform(matrix: Matrix) {
        _binding?.textureView?.setTransform(matrix)
    }

    fun isTextureAvailable(): Boolean = _binding?.textureView?.isAvailable == true

    fun textureViewOrNull() = _binding?.textureView

    fun selectedBitrateIndex(): Int = bitrateIndex

    fun selectedResolutionIndex(): Int = resolutionIndex

    fun selectedFrameRateIndex(): Int = frameRateIndex

    /**
     * Reads the switch while a view exists, otherwise the stored isAudioEnabled.
     */
    fun isAudioChecked(): Boolean =
        _binding?.let { binding ->
            @Suppress("SENSELESS_COMPARISON")
            binding.switch1?.isChecked
        } ?: isAudioEnabled

    /**
     * Needs an attached context. The indices are stored unclamped until bindLabels runs.
     */
    fun loadSettings() {
        val settings = AppPreferences.INSTANCE.getAllSettings(requireContext())
        bitrateIndex = settings.bitrateSelection
        resolutionIndex = settings.resolutionSelection
        frameRateIndex = settings.frameRateSelection
        isAudioEnabled = settings.isAudioEnabled
        isScreenOffEnabled = settings.isScreenOffEnabled
    }

    /**
     * requireContext throws when the fragment is detached, which is why updateAudioSwitch checks
     * isAdded first.
     */
    fun saveSettings() {
        AppPreferences.INSTANCE.setAllSettings(
            requireContext(),
            RemoteScreenSettings(
                bitrateIndex,
                resolutionIndex,
                frameRateIndex,
                isAudioEnabled,
                isScreenOffEnabled,
            ),
        )
    }

    /**
     * Updates the field and switch without firing onAudioCheckedChanged, then saves if the
     * fragment is attached.
     */
    fun updateAudioSwitch(checked: Boolean) {
        isAudioEnabled = checked
        _binding?.let { binding ->
            ignoreAudioSwitch = true
            binding.switch1.isChecked = checked
            ignoreAudioSwitch = false
        }
        if (isAdded) {
            saveSettings()
        }
    }

    /**
     * Throws IllegalStateException outside the view lifetime.
     */
    fun requireBinding() = checkNotNull(_binding)

    /**
     * Runs the action on the texture view's message queue; without a view the action is dropped.
     */
    fun postAction(action: () -> Unit) {
        _binding?.textureView?.post { action() }
    }

    /**
     * Rounds to the nearest pixel. For example, 8 dp at density 1.3 is 10.4, plus 0.5 gives 10.9,
     * which truncates to 10.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Linear blend rounded by +0.5 and truncation. For example, 10→40 at fraction 0.35 gives 10 +
     * 10.5 + 0.5 = 21.
     */
    fun interpolate(from: Int, to: Int, fraction: Float): Int =
        (from + (to - from) * fraction + 0.5f).toInt()

    /**
     * Shows no dialog for an empty list. The preselected item is capped at the last index.
     */
    fun showChoiceDialog(title: String, options: List<String>, selected: Int, onSelected: (Int) -> Unit) {
        if (options.isEmpty()) return
        val context = requireContext()
        UiUtils.createDialogBuilder(context)
            .setTitle(title)
            .setSingleChoiceItems(
                options.toTypedArray(),
                selected.coerceAtMost(options.lastIndex),
            ) { dialog, which ->
                onSelected(which)
                // The callback runs before the dialog is dismissed.
                dialog.dismiss()
            }.setNegativeButton("取消", null)
            .show()
    }

    private fun onControlButtonClick() {
        // The action is chosen by RemoteScreenControls for the current isRunning, the same source
        // that set the button's icon.
        when (RemoteScreenControls.controlStateFor(isRunning).action) {
            RemoteScreenAction.START -> startRemoteIfIdle()
            RemoteScreenAction.STOP -> textureListener?.onStopAction()
        }
    }

    private fun onResumeClick() {
        textureListener?.onResumeAction()
    }

    /**
     * Returns false while the panel is closed, so the long press is not consumed. longPressHandled
     * then stays false and ACTION_UP performs a normal click.
     */
    private fun onFloatingLongClick(): Boolean {
        if (!isRemotePanelOpen) return false
        toggleDirectionKeys()
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onFloatingTouch(target: View, event: MotionEvent): Boolean =
        handleFloatingMenuTouch(target, event)

    private fun onClearClick() {
        textureListener?.onClear()
    }

    private fun onDetachClick() {
        textureListener?.onDetach()
    }

    private fun onResetClick() {
        textureListener?.onReset()
    }

    private fun onPauseClick() {
        textureListener?.onPauseAction()
    }

    private fun onCancelClick() {
        textureListener?.onCancel()
    }

    /**
     * Each key button passes its KeyEvent key code to the host through onProgressChanged.
     */
    private fun onPowerKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_POWER)
    }

    private fun onUpKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_DPAD_UP)
    }

    private fun onLeftKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_DPAD_LEFT)
    }

    private fun onCenterKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    private fun onRightKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_DPAD_RIGHT)
    }

    private fun onDownKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_DPAD_DOWN)
    }

    private fun onVolumeDownKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_VOLUME_DOWN)
    }

    private fun onMuteKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_VOLUME_MUTE)
    }

    private fun onVolumeUpKeyClick() {
        textureListener?.onProgressChanged(KeyEvent.KEYCODE_VOLUME_UP)
    }

    /**
     * The host's shouldRefresh decides whether audio may be turned on; with no host it is allowed.
     * If refused, updateAudioSwitch(false) turns the switch back off without re-entering here and
     * saves.
     */
    private fun onAudioCheckedChanged(checked: Boolean) {
        if (ignoreAudioSwitch) return
        val allowed = textureListener?.shouldRefresh(checked) ?: true
        isAudioEnabled = checked && allowed
        if (!allowed) {
            updateAudioSwitch(false)
            return
        }
        saveSettings()
    }

    /**
     * Repeated equal values are ignored. The new value is saved before the host is notified
     * through onVisibilityChanged.
     */
    private fun onScreenOffCheckedChanged(checked: Boolean) {
        if (ignoreScreenOffSwitch) return
        if (checked == isScreenOffEnabled) return
        isScreenOffEnabled = checked
        saveSettings()
        textureListener?.onVisibilityChanged(checked)
    }

    private fun onStartRemoteClick() {
        startRemoteIfIdle()
    }

    private fun onStartClick() {
        textureListener?.onStartAction()
    }

    /**
     * The three option pickers share one flow: store the chosen index, redraw the labels, save.
     */
    private fun onFrameRateClick() {
        showChoiceDialog("选择帧率", frameRateLabels, frameRateIndex) { index ->
            frameRateIndex = index
            bindLabels(requireBinding())
            saveSettings()
        }
    }

    private fun onResolutionClick() {
        showChoiceDialog("选择分辨率", resolutionLabels, resolutionIndex) { index ->
            resolutionIndex = index
            bindLabels(requireBinding())
            saveSettings()
        }
    }

    private fun onBitrateClick() {
        showChoiceDialog("选择码率", bitrateLabels, bitrateIndex) { index ->
            bitrateIndex = index
            bindLabels(requireBinding())
            saveSettings()
        }
    }

    /**
     * Touch handling for the floating button. It drags the menu once past touch slop and fires a
     * long press after the system timeout if the finger has not moved. A tap with no handled long
     * press ends as performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun handleFloatingMenuTouch(target: View, event: MotionEvent): Boolean {
        val binding = _binding ?: return false
        val menu = binding.layoutRemoteFloatingMenu
        when (event.actionMasked) {
            // Resets the state and records the starting points. It also stops the parent from
            // intercepting so a scrolling container cannot take over the drag. A long press is
            // scheduled only while the remote panel is open.
            MotionEvent.ACTION_DOWN -> {
                isDragging = false
                longPressHandled = false
                cancelPendingLongPress(target)
                downRawX = event.rawX
                downRawY = event.rawY
                downViewX = menu.x
                downViewY = menu.y
                menu.animate().cancel()
                target.parent?.requestDisallowInterceptTouchEvent(true)
                if (isRemotePanelOpen) {
                    val longPress =
                        Runnable {
                            // The runnable clears its own reference first and rechecks the drag
                            // and panel state when it fires, since either may have changed during
                            // the delay.
                            pendingLongPress = null
                            if (!isDragging && isRemotePanelOpen) {
                                longPressHandled = target.performLongClick()
                            }
                        }
                    target.postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                    pendingLongPress = longPress
                }
                return true
            }

            // Dragging starts once either axis passes touch slop, and that also cancels the long
            // press. For example, with slop 24 and a delta of (10, 30) the Y movement starts the
            // drag.
            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.rawX - downRawX
                val deltaY = event.rawY - downRawY
                val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
                if (!isDragging && (abs(deltaX) > touchSlop || abs(deltaY) > touchSlop)) {
                    isDragging = true
                    cancelPendingLongPress(target)
                }
                if (isDragging) {
                    // The position is the start position plus the total delta; moveFloatingMenu
                    // keeps it inside the parent.
                    moveFloatingMenu(downViewX + deltaX, downViewY + deltaY)
                }
                return true
            }

            // A finished drag only clamps the position again. A tap performs a click, which
            // reaches onResumeClick. A tap that already ran a long press does neither.
            MotionEvent.ACTION_UP -> {
                cancelPendingLongPress(target)
                target.parent?.requestDisallowInterceptTouchEvent(false)
                val wasDragging = isDragging
                val wasLongPressHandled = longPressHandled
                isDragging = false
                longPressHandled = false
                if (wasDragging) {
                    updateFloatingMenuPosition()
                } else if (!wasLongPressHandled) {
                    target.performClick()
                }
                return true
            }

            // A cancelled gesture never clicks; it ends any drag and clamps the menu.
            MotionEvent.ACTION_CANCEL -> {
                cancelPendingLongPress(target)
                target.parent?.requestDisallowInterceptTouchEvent(false)
                if (isDragging) {
                    isDragging = false
                    updateFloatingMenuPosition()
                }
                longPressHandled = false
                return true
            }
        }
        // Other actions, such as extra pointers, are not consumed.
        return false
    }

    /**
     * The position is captured before the key row changes the menu's size. It is reapplied in a
     * post, after layout, so the menu stays inside its parent.
     */
    fun toggleDirectionKeys() {
        val binding = _binding ?: return
        val x = binding.layoutRemoteFloatingMenu.x
        val y = binding.layoutRemoteFloatingMenu.y
        showDirectionKeys = !showDirectionKeys
        bindDirectionKeys(binding)
        binding.layoutRemoteFloatingMenu.post {
            if (_binding != null) {
                moveFloatingMenu(x, y)
            }
        }
    }

    /**
     * Clamps the menu's top-left corner into the parent. For example, parent width 1080 and menu
     * width 200 give maxX 880, so x = 950 becomes 880. A menu wider than its parent is pinned at
     * 0.
     */
    fun moveFloatingMenu(x: Float, y: Float) {
        val binding = _binding ?: return
        val menu = binding.layoutRemoteFloatingMenu
        val parent = menu.parent as? View ?: return
        val maxX = (parent.width - menu.width).coerceAtLeast(0).toFloat()
        val maxY = (parent.height - menu.height).coerceAtLeast(0).toFloat()
        menu.x = x.coerceIn(0f, maxX)
        menu.y = y.coerceIn(0f, maxY)
    }

    /**
     * The callback must be removed from the view it was posted on; the field is cleared even when
     * target is null.
     */
    fun cancelPendingLongPress(target: View?) {
        pendingLongPress?.let { target?.removeCallbacks(it) }
        pendingLongPress = null
    }
}
