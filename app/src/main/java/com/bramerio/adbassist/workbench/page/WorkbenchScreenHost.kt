/*
 * Drives at most one ScrcpySession at a time. onFinish reads the server jar and the page's option
 * indexes on the main thread, then in the background queries the screen size, starts the session
 * on the current texture and may send a key event. The session reports through Listener callbacks
 * that switch to the UI with ui. onError and onStopAction both lead to stopSession, which clears
 * the field first so late callbacks from the old session are ignored. Page toggles are kept here
 * so applyState can repaint them when the page is reattached, and the clipboard listener exists
 * only between onReady and stop.
 */
package com.bramerio.adbassist.workbench.page

import adb.parse.RemoteScreenOptions
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.SurfaceTexture
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.adb.AdbClient
import app.control.Listener
import app.control.PointerTracker
import app.control.ScrcpySession
import app.prefs.AppPreferences
import app.ui2.TextureListener

/**
 * 投屏页的宿主逻辑，WorkbenchActivity 把 TextureListener 交给它：按页面的码率、分辨率、帧率与音频选项组
 * ScrcpyOptions，由 ScrcpySession 推送并启动 scrcpy server；触摸换算成视频坐标发出，按键与熄屏走
 * shell 的 input keyevent，剪贴板在手机与设备间同步。
 */
class WorkbenchScreenHost : WorkbenchShellHost(), TextureListener, Listener {
    private var page: WorkbenchScreenFragment? = null
    private var session: ScrcpySession? = null
    private var texture: SurfaceTexture? = null
    private var deviceName = ""
    private var collapsed = false
    private var floatingMenu = false
    private var remotePanel = false
    private var arrowFlipped = false
    private var screenOff = false
    /** 设备的 SDK 版本，读到之前为 0。 */
    private var sdk = 0
    /** 最近一次两端同步的剪贴板文本，避免来回回传。 */
    private var lastClip: String? = null
    /**
     * Compares with lastClip so text that onClipboard just wrote from the device is not sent
     * straight back.
     */
    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener {
        val ctx = activity ?: return@OnPrimaryClipChangedListener
        val text = clipboard()?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(ctx)?.toString()
        if (text != null && text != lastClip) {
            lastClip = text
            session?.sendClipboard(text)
        }
    }

    /** 在 onCreate 中调用：宿主 activity 与当前设备会话（可能为 null）；activity 销毁时投屏随之停止。 */
    override fun bind(activity: FragmentActivity, client: AdbClient?) {
        super.bind(activity, client)
        // The saved setting is only the starting value; onVisibilityChanged can change it before
        // each run.
        screenOff = AppPreferences.INSTANCE.getAllSettings(activity).isScreenOffEnabled
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) stopSession()
        })
    }

    /** 投屏页显示：fragment 所在的 container 移入页面 frame。 */
    fun show(container: ViewGroup, frame: ViewGroup) {
        page = attach(container, frame) as? WorkbenchScreenFragment
        applyState()
        // A non-numeric reply leaves sdk at 0, so the read is tried again on the next show.
        if (sdk == 0) background { c -> c.shell("getprop ro.build.version.sdk").trim().toIntOrNull()?.let { sdk = it } }
    }

    /** 开始远控；页面只在未运行时调用，这里再挡一次。 */
    override fun onFinish() {
        val ctx = activity ?: return
        val p = page ?: return
        // session is assigned before the background work starts, so a second tap while connecting
        // also returns here.
        if (session != null) return
        val c = client ?: return toast("设备未连接")
        val jar = ctx.assets.open(ScrcpySession.SERVER_ASSET).use { it.readBytes() }
        val indexes = intArrayOf(p.selectedBitrateIndex(), p.selectedResolutionIndex(), p.selectedFrameRateIndex())
        val audio = p.isAudioChecked()
        val s = ScrcpySession(c, this)
        session = s
        applyState()
        p.setStatus("正在连接…", "", false)
        background { _ ->
            try {
                // The value after the colon on the last line that has one is used, e.g. "Override
                // size: 720x1600" gives "720x1600"; output with no colon gives "".
                val size = c.shell("wm size").lines().lastOrNull { ':' in it }?.substringAfter(':')?.trim().orEmpty()
                // texture may be null here; onSurfaceAvailable hands the session a surface later.
                s.start(jar, RemoteScreenOptions.INSTANCE.buildSettings(indexes[0], indexes[1], indexes[2], size, audio), texture?.let { Surface(it) })
                if (screenOff) c.shell("input keyevent 223")
            } catch (t: Throwable) {
                onError(t)
            }
        }
    }

    override fun onStopAction() {
        stopSession()
        page?.setStatus("未开始远程控制", "点击开始远控", true)
    }

    override fun onStartAction() {
        collapsed = !collapsed
        applyState()
    }

    override fun onPauseAction() {
        floatingMenu = !floatingMenu
        applyState()
    }

    override fun onResumeAction() {
        remotePanel = !remotePanel
        applyState()
    }

    override fun onCancel() {
        arrowFlipped = !arrowFlipped
        applyState()
    }

    override fun onClear() = onProgressChanged(4)
    override fun onDetach() = onProgressChanged(3)
    override fun onReset() = onProgressChanged(187)

    /** 硬件按键：progress 为 KeyEvent 的键码。 */
    override fun onProgressChanged(progress: Int) = background { c ->
        val out = c.shell("input keyevent $progress")
        if (out.isNotBlank()) ui { toast(out) }
    }

    /** 熄屏开关：下次开始远控时生效（运行中开关不可改）。 */
    override fun onVisibilityChanged(visible: Boolean) {
        screenOff = visible
    }

    /** 音频转发需要 Android 11（SDK 30）及以上；版本未知时放行。 */
    override fun shouldRefresh(force: Boolean): Boolean {
        // Only forced checks are gated: force with sdk 29 shows the toast and returns false, while
        // sdk 0 (not read yet) or 30 passes.
        if (!force || sdk == 0 || sdk >= 30) return true
        toast("音频转发需要 Android 11 及以上")
        return false
    }

    override fun onSurfaceAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        texture = surface
        session?.setSurface(Surface(surface))
    }

    // 画面铺满 TextureView，触摸按 view 尺寸换算，尺寸变化无需处理。
    override fun onSurfaceSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    override fun onSurfaceDestroyed(surface: SurfaceTexture): Boolean {
        texture = null
        session?.setSurface(null)
        return true
    }

    /** 触摸从 view 坐标换算到视频帧坐标后发给设备。 */
    override fun onTouchEvent(view: View, event: MotionEvent): Boolean {
        val s = session ?: return false
        val size = s.frameSize() ?: return false
        // Prevents division by a zero view size before layout.
        if (view.width <= 0 || view.height <= 0) return false
        // Each pointer is scaled from view pixels to frame pixels, e.g. x 540 in a 1080-wide view
        // with a 720-wide frame becomes 360.
        val pointers = (0 until event.pointerCount).map { i ->
            PointerTracker.Pointer(event.getPointerId(i), event.getX(i) * size[0] / view.width, event.getY(i) * size[1] / view.height, event.getPressure(i))
        }
        s.sendTouch(event.actionMasked, event.actionIndex, pointers)
        return true
    }

    override fun onDeviceName(name: String) {
        deviceName = name
    }

    override fun onVideoSize(width: Int, height: Int) = ui {
        page?.setStatus("$deviceName  ${width}x$height", "", false)
    }

    override fun onReady() = ui {
        clipboard()?.addPrimaryClipChangedListener(clipListener)
    }

    override fun onTimestamp(timestamp: Long) = Unit

    override fun onClipboard(text: String) = ui {
        lastClip = text
        clipboard()?.setPrimaryClip(ClipData.newPlainText("投屏", text))
    }

    override fun onError(error: Throwable) {
        // The session is captured before posting, so an error from a session that has since been
        // stopped or replaced is dropped on the UI thread.
        val s = session
        ui {
            if (s == null || session !== s) return@ui
            stopSession()
            page?.setStatus("远控失败：" + (error.message ?: error.javaClass.simpleName), "点击开始远控", true)
        }
    }

    private fun stopSession() {
        val s = session ?: return
        // Clearing the field first makes repeated calls no-ops and causes onError from this
        // session to be ignored.
        session = null
        clipboard()?.removePrimaryClipChangedListener(clipListener)
        // close runs on its own thread, so the caller does not wait for it.
        Thread { s.close() }.start()
        // When screen-off is enabled, this key event is sent after stopping, paired with the one
        // sent at start.
        if (screenOff) background { c -> c.shell("input keyevent 224") }
        applyState()
    }

    private fun applyState() {
        page?.applyState(session != null, collapsed, floatingMenu, remotePanel, arrowFlipped, screenOff)
    }

    private fun clipboard() = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
}
