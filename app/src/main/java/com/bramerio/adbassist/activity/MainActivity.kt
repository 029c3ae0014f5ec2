/*
 * Drives the main screen of an ADB helper, built around one mutable device list that the adapter
 * shows. USB entries come from the broadcast receiver and system USB queries; wireless entries
 * come from manual or scanned connects, from pairing, and from sessions SessionManager already
 * reports as connected. Connect, pair and open-workbench each show a blocking progress dialog and
 * arm a Handler timeout, and a per-operation sequence number makes sure only the first of callback
 * or timeout finishes the operation. A 5-second poll, active between onResume and onPause, drops
 * wireless devices whose session is gone. Connect and pair history is capped at five entries, both
 * in memory and in LitePal tables.
 */
package com.bramerio.adbassist.activity

import v3.DeviceListAdapter
import app.adb.AdbDeviceScanner
import app.adb.ConnectState
import app.adb.ResultCallback
import app.adb.SessionManager
import app.adb.WirelessAdbManager
import app.adb.WirelessPairingRequest
import app.adb.EndpointValidator.formatHostPort
import app.adb.EndpointValidator.parseEndpoint
import agreement.UserAgreement
import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.bramerio.adbassist.R
import com.bramerio.adbassist.model.AdbDevice
import com.bramerio.adbassist.model.ConnectHistoryRecord
import com.bramerio.adbassist.model.PairHistoryRecord
import com.bramerio.adbassist.model.ScannedAdbDevice
import com.bramerio.adbassist.notification.NotificationHelper
import com.bramerio.adbassist.notification.PairingSelectionKt.resolvePairingMode
import com.bramerio.adbassist.databinding.ActivityMainBinding
import org.litepal.LitePal
import pairing.PairingMode
import app.prefs.AppPreferences
import app.ui.ToastHelper
import app.ui.StatusBarStyler
import app.ui.UiUtils
import app.update.UpdateChecker
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate; the isInitialized checks elsewhere guard calls that can arrive before
     * this is set.
     */
    private lateinit var mBinding: ActivityMainBinding

    /**
     * Created in initViews. USB update paths return early until it exists, so nothing is added to
     * devices before the adapter can show it.
     */
    private lateinit var mDeviceAdapter: DeviceListAdapter
    /**
     * Single source of truth for the list. It holds both USB rows (connectionType "USB", host =
     * USB device name) and wireless rows (host and port). Item click handlers index it by adapter
     * position, so its order must match what was last submitted.
     */
    private var devices = arrayListOf<AdbDevice>()
    /**
     * In-memory connect history, newest first, capped at five entries by addConnectHistory and
     * mirrored in the ConnectHistoryRecord table.
     */
    private val connectHistory = mutableListOf<ConnectHistoryEntry>()
    /**
     * In-memory pair history, newest first, capped at five entries and mirrored in the
     * PairHistoryRecord table.
     */
    private val pairHistory = mutableListOf<PairHistoryEntry>()
    /**
     * Main-looper handler for every timeout, the disconnect poll and delayed dialog dismissal.
     * onDestroy clears all of them with one removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Launches the workbench for a result only so the return can be timestamped.
     * checkDisconnectedDevices then waits 8 seconds after coming back before polling sessions.
     */
    private val workbenchLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result itself is ignored; only the time of return matters for the poll's grace
        // period.
        lastWorkbenchTime = System.currentTimeMillis()
    }
    /**
     * Handles the POST_NOTIFICATIONS answer. The pendingNotifyRequest flag records whether the
     * request started from the wireless-debug button; if so, the system settings page is opened
     * whatever the answer was.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // On grant the channel is created before the pairing service starts, matching the
            // order used in checkNotificationPermission's Show branch.
            NotificationHelper.INSTANCE.createChannel(this)
            NotificationHelper.INSTANCE.startPairingService(this)
        } else if (pendingNotifyRequest) {
            // The denial toast only appears when the user asked for wireless debugging explicitly.
            // A request made during startup is denied silently.
            showToast("未授予通知权限，请在应用内填写配对信息")
        }
        if (pendingNotifyRequest) {
            // Cleared before opening settings, so a later permission result from a startup request
            // does not reopen the settings page.
            pendingNotifyRequest = false
            openWirelessDebugSettings()
        }
    }
    /**
     * Keys (from deviceKey) of devices whose workbench is being opened. Adding a key that is
     * already present rejects a double tap, and the set is also shown as the adapter's selected
     * keys.
     */
    private val connectingKeys = mutableSetOf<String>()
    /**
     * Maps an open-workbench key to the sequence number of its live attempt. Whichever of
     * finishPendingOpen or the timeout removes the mapping first wins.
     */
    private val pendingTimeouts = mutableMapOf<String, Int>()
    /**
     * Generation counter for manual connects. Each new connect, each finished callback and each
     * timeout increments it, so a stale callback or timeout compares unequal and does nothing.
     */
    private var connectSeq = 0
    /**
     * Generation counter for pairing, used the same way as connectSeq by startPairTimeout and
     * tryAdvancePair.
     */
    private var pairSeq = 0
    /**
     * Generation counter for open-workbench attempts; its values are stored per key in
     * pendingTimeouts.
     */
    private var pendingSeq = 0
    private var scanningDialog: AlertDialog? = null
    /**
     * The single progress dialog shared by connect, pair and open-workbench. showStatus replaces
     * it and dismissProgress clears it.
     */
    private var messageDialog: AlertDialog? = null
    /**
     * When messageDialog was shown. dismissProgress and finishPendingOpen use it to keep the
     * dialog up for at least 800 ms; it is 0 when no dialog is shown.
     */
    private var dialogShownTime = 0L
    private var lastBackTime = 0L
    private var lastToastTime = 0L
    private var lastWorkbenchTime = 0L
    /**
     * True when a notification-permission request came from the wireless-debug button, so settings
     * must open after the answer.
     */
    private var pendingNotifyRequest = false
    /**
     * Stays false through the first onStart, because onCreate already runs the permission check.
     * Only later returns to the foreground repeat it.
     */
    private var started = false

    private val updateChecker by lazy { UpdateChecker(this) }
    /**
     * Holds the keys of USB devices with a permission request in flight, not devices already
     * granted. requestUsbPermission adds a key and the permission broadcast removes it, so
     * repeated refreshes don't stack system prompts for one device.
     */
    private val grantedUsbKeys = mutableSetOf<String>()
    /**
     * Guards against registering twice and lets onDestroy unregister only what was registered.
     */
    private var receiverRegistered = false
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                // An attach triggers a full rescan, because the new device still has to pass the
                // ADB-interface filter.
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> refreshUsbDevices(false)
                // removeUsbDevice returns Unit, so the elvis branch runs only when the intent
                // carries no device; then the full rescan reconciles the list instead.
                UsbManager.ACTION_USB_DEVICE_DETACHED -> usbDeviceFromIntent(intent)?.let { removeUsbDevice(it) } ?: refreshUsbDevices(false)
                USB_PERMISSION_ACTION -> {
                    val device = usbDeviceFromIntent(intent) ?: return
                    // The request is answered whether granted or not, so the in-flight key is
                    // cleared and a later refresh may ask again.
                    grantedUsbKeys.remove(usbDeviceKey(device))
                    // EXTRA_PERMISSION_GRANTED defaults to false, so a broadcast without it is
                    // treated as a denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        updateUsbDevice(device, granted = true)
                        mBinding.usbStatusText.text = "USB ADB 已授权，已加入设备列表"
                        showToast("USB ADB 已授权，已加入设备列表")
                    } else {
                        mBinding.usbStatusText.text = "USB ADB 授权被拒绝，请在手机上允许调试"
                        showToast("USB ADB 授权被拒绝")
                    }
                }
            }
        }
    }

    /**
     * The order matters. applyTheme runs before super.onCreate so the saved night mode is in
     * effect as the activity is created. The receiver is registered before the first scan.
     * initViews must run before refreshUsbDevices, otherwise updateUsbDevice returns early and the
     * first USB rows are lost.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyTheme()
        super.onCreate(savedInstanceState)
        mBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        registerUsbReceiver()
        bindClickListeners()
        initViews()
        applyOrientationLayout()
        refreshUsbDevices(notifyResult = false)
        // Until the agreement is accepted, the update check and the notification/pairing-service
        // start are deferred; acceptAgreement runs both later.
        if (isAgreementAccepted()) {
            updateChecker.checkUpdate(false)
            checkNotificationPermission()
        } else {
            showAgreement()
        }
    }

    override fun onDestroy() {
        // Incrementing all three generation counters makes any timeout or async callback still in
        // flight see a mismatch and skip its UI work on the destroyed activity.
        connectSeq++
        pairSeq++
        pendingSeq++
        connectingKeys.clear()
        // Clearing these makes any deferred finish step in finishPendingOpen fail its
        // connectingKeys.remove check, so it skips the workbench launch.
        pendingTimeouts.clear()
        handler.removeCallbacksAndMessages(null)
        dismissScanning()
        dismissProgress(force = true)
        if (receiverRegistered) {
            // Wrapped in runCatching so an unregister failure during teardown cannot stop
            // super.onDestroy from running.
            runCatching { unregisterReceiver(usbReceiver) }
            receiverRegistered = false
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Double-press to exit: a second press within 1800 ms of the first passes through.
        // Otherwise the time is stored and a hint is shown; for example, presses at 0 and 1500
        // exit, while presses at 0 and 2000 only show the hint twice.
        if (currentTime - lastBackTime < 1800) {
            super.onBackPressed()
        } else {
            lastBackTime = currentTime
            showToast("再按一次退出")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs when a configuration change is delivered here instead of recreating the activity.
        // Orientation changes the header margins, and a night-mode change can change which theme
        // icon applies.
        applyOrientationLayout()
        updateThemeIcon()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it, then repeats the permission check
        // if the agreement is accepted.
        setIntent(intent)
        if (isAgreementAccepted()) checkNotificationPermission()
    }

    override fun onPause() {
        // Stops the disconnect poll while in the background; onResume restarts it.
        handler.removeCallbacks(pollRunnable)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Any queued run is removed before posting, so repeated resumes never start two parallel
        // 5-second poll chains.
        handler.removeCallbacks(pollRunnable)
        handler.postDelayed(pollRunnable, 5000)
        if (::mDeviceAdapter.isInitialized) {
            refreshUsbDevices(notifyResult = false)
            // Re-adds any wireless sessions SessionManager still reports as connected, such as
            // ones dropped from the list while the activity was away.
            reconnectSaved()
        }
    }
    override fun onStart() {
        super.onStart()
        // Skips the first start, which onCreate already covered; later starts re-check because the
        // user may have changed the permission in system settings.
        if (started && isAgreementAccepted()) checkNotificationPermission()
        started = true
    }

    // =========================================================================
    // 事件绑定
    // =========================================================================

    private fun bindClickListeners() {
        StatusBarStyler.applyStatusBarStyle(this)
        mBinding.settingsButton.setOnClickListener { startActivity(Intent(this@MainActivity, SettingActivity::class.java)) }
        mBinding.fastbootButton.setOnClickListener { startActivity(Intent(this@MainActivity, FastbootActivity::class.java)) }
        mBinding.helpButton.setOnClickListener { showHelp() }
        mBinding.themeButton.setOnClickListener { showThemeDialog() }
        updateThemeIcon()
        mBinding.refreshButton.setOnClickListener { refreshUsbDevices(notifyResult = true) }
        // The scan reads the saved port list each time it is pressed; if the saved text doesn't
        // parse, it falls back to port 5555.
        mBinding.scanButton.setOnClickListener { startScan(fallbackPorts) }
        mBinding.portScanButton.setOnClickListener { showPortDialog() }
        // openSettings = true makes every path through checkNotificationPermission end by opening
        // the wireless-debugging settings.
        mBinding.wirelessDebugButton.setOnClickListener { checkNotificationPermission(openSettings = true) }
        updatePortsLabel()
        mBinding.historyButton.setOnClickListener { showHistory() }
        mBinding.connectButton.setOnClickListener {
            val raw = mBinding.hostInput.text?.toString()?.trim().orEmpty()
            if (raw.isEmpty()) { showToast("请输入设备地址/USB连接"); return@setOnClickListener }
            // A bare host gets the default port 5555 for connecting; parseEndpoint returning null
            // means the text is unusable.
            val addr = parseEndpoint(raw, 5555) ?: run { showToast("请输入正确的设备地址"); return@setOnClickListener }
            connectToDevice(addr.host, addr.port)
        }
        mBinding.pairPanel.pairButton.setOnClickListener {
            val raw = mBinding.pairPanel.manualHostInput.text?.toString()?.trim().orEmpty()
            val code = mBinding.pairPanel.manualCodeInput.text?.toString()?.trim().orEmpty()
            if (raw.isEmpty()) { showToast("请输入IP地址:端口号"); return@setOnClickListener }
            // Pairing passes null as the default port, so the user must type host:port explicitly;
            // pairing ports are not defaulted.
            val addr = parseEndpoint(raw, null) ?: run { showToast("请输入正确的设备地址:端口号"); return@setOnClickListener }
            if (code.isEmpty()) { showToast("请输入配对码"); return@setOnClickListener }
            // A manual pair is wrapped as a PAIR-mode scan result with an empty display name, so
            // manual and scanned pairing share pairDevice.
            pairDevice(ScannedAdbDevice(addr.host, addr.port, "", ScannedAdbDevice.Mode.PAIR), code)
        }
    }

    private fun initViews() {
        // The adapter is built on the devices list, but refreshAdapter later submits copies of it.
        mDeviceAdapter = DeviceListAdapter(devices)
        mBinding.deviceList.adapter = mDeviceAdapter
        mDeviceAdapter.isStateViewEnable = true
        mDeviceAdapter.setStateViewLayout(this, R.layout.layout_device_empty)
        updateDeviceCount()
        // History is loaded from the database (after any one-time migration) before the history
        // views are refreshed, so the counts reflect stored data.
        loadHistory()
        refreshHistoryViews()
        // Position indexes directly into devices, which relies on the adapter's current list
        // having the same order.
        mDeviceAdapter.addOnItemChildClickListener(R.id.btn_open) { _, _, position -> openWorkbench(devices[position]) }
        mDeviceAdapter.addOnItemChildClickListener(R.id.btn_remove) { _, _, position -> removeDevice(devices[position]) }
    }

    private fun registerUsbReceiver() {
        if (receiverRegistered) return
        val filter = IntentFilter(USB_PERMISSION_ACTION)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system. The
        // permission PendingIntent is sent with setPackage(packageName), so it still arrives.
        ContextCompat.registerReceiver(this, usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        receiverRegistered = true
    }

    // =========================================================================
    // 配对对话框
    // =========================================================================

    private fun showPairDialog(device: ScannedAdbDevice) {
        // Numeric keyboard only, since the code is typed as digits; blank input is rejected before
        // pairDevice.
        val editText = UiUtils.createInputField(
            this,
            "请输入配对码",
            "",
            InputType.TYPE_CLASS_NUMBER
        )
        UiUtils.createDialogBuilder(this)
            .setTitle("配对 ${device.address}")
            .setView(editText)
            .setNegativeButton("取消", null)
            .setPositiveButton("配对") { _, _ ->
                val code = editText.text?.toString()?.trim().orEmpty()
                if (code.isBlank()) { showToast("请输入配对码"); return@setPositiveButton }
                pairDevice(device, code)
            }
            .show()
    }

    private fun isUsbInterfaceAdb(device: UsbDevice): Boolean {
        // Checks each interface and returns true on the first one whose class, subclass and
        // protocol equal the three given constants. A device with no interfaces, or none matching,
        // is not listed.
        for (index in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(index)
            if (usbInterface.interfaceClass == 0xff && usbInterface.interfaceSubclass == 0x42 && usbInterface.interfaceProtocol == 1) {
                return true
            }
        }
        return false
    }

    // =========================================================================
    // 扫描 Loading
    // =========================================================================

    private fun showScanDialog() {
        // A dialog already on screen is reused, so a repeated scan request does not stack loading
        // dialogs.
        if (scanningDialog?.isShowing == true) return
        scanningDialog = UiUtils.createDialogBuilder(this)
            .setView(UiUtils.createLoadingContent(this, "正在扫描设备", ""))
            .setCancelable(false)
            .show()
    }

    private fun dismissScanning() {
        // Safe to call when no dialog exists; the field is cleared so showScanDialog creates a
        // fresh one next time.
        scanningDialog?.dismiss()
        scanningDialog = null
    }

    // =========================================================================
    // 扫描结果 & 列表构建
    // =========================================================================

    private fun isDarkTheme() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    private fun startScan(ports: List<Int>) {
        // Both scan buttons stay disabled until the background scan reports back, which prevents
        // overlapping scans.
        mBinding.scanButton.isEnabled = false
        mBinding.portScanButton.isEnabled = false
        showScanDialog()
        SessionManager.INSTANCE.execute {
            // Runs on SessionManager's executor. use closes the scanner even when scan throws, and
            // runCatching carries either outcome to the UI thread.
            val result = runCatching { AdbDeviceScanner(this).use { it.scan(ports) } }
            runOnUiThread {
                dismissScanning()
                mBinding.scanButton.isEnabled = true
                mBinding.portScanButton.isEnabled = true
                result.onSuccess { showScanResults(it) }
                result.onFailure { showToast("扫描失败：${it.message ?: "未知错误"}") }
            }
        }
    }

    private fun showScanResults(list: List<ScannedAdbDevice>) {
        if (list.isEmpty()) {
            UiUtils.createDialogBuilder(this)
                .setTitle("扫描结果")
                .setMessage("没有发现局域网 ADB 设备。请确认手机已开启无线调试，并与本机在同一 Wi-Fi 或已连接本机热点。")
                .setPositiveButton("知道了", null)
                .show()
            return
        }
        // Declared before assignment so the row click lambda can dismiss the dialog. It only runs
        // after show() has returned and dialog is set.
        var dialog: AlertDialog? = null
        dialog = UiUtils.createDialogBuilder(this)
            .setTitle("选择 ADB 设备")
            .setView(buildScanList(list) { device ->
                dialog?.dismiss()
                // CONNECT results go straight to a TCP connect; PAIR results first need a pairing
                // code from the user.
                when (device.mode) {
                    ScannedAdbDevice.Mode.CONNECT -> connectToDevice(device.host, device.port)
                    ScannedAdbDevice.Mode.PAIR -> showPairDialog(device)
                }
            })
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showToast(message: String) {
        // A toast usually reports the end of an operation, so an open progress dialog is closed;
        // without force it still stays up for its 800 ms minimum.
        if (messageDialog?.isShowing == true) {
            dismissProgress()
        }
        ToastHelper.showToast(this, message)
    }

    private fun applyOrientationLayout() {
        // The header and device panel are taken as the root's first and second children, so
        // changing the layout's child order would restyle the wrong views.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val headerCard = mBinding.root.getChildAt(0)
        val devicePanel = mBinding.root.getChildAt(1)
        headerCard.setViewHeight(58)
        // Landscape widens the side margins from 16 dp to 20 dp; the top margin is 8 dp in both
        // orientations.
        headerCard.setViewMargins(leftDp = if (isLandscape) 20 else 16, topDp = 8, rightDp = if (isLandscape) 20 else 16)
        devicePanel.setViewMargins(topDp = 4)
    }

    private fun View.setViewMargins(leftDp: Int? = null, topDp: Int? = null, rightDp: Int? = null, bottomDp: Int? = null) {
        // Only LinearLayout parameters are handled; any other parent type leaves the view
        // untouched. A null argument keeps that side's current margin.
        val layoutParams = layoutParams as? LinearLayout.LayoutParams ?: return
        val left = leftDp?.let(::dpToPx) ?: layoutParams.leftMargin
        val top = topDp?.let(::dpToPx) ?: layoutParams.topMargin
        val right = rightDp?.let(::dpToPx) ?: layoutParams.rightMargin
        val bottom = bottomDp?.let(::dpToPx) ?: layoutParams.bottomMargin
        layoutParams.setMargins(left, top, right, bottom)
        // Reassigning layoutParams, not only mutating them, is what requests a new layout pass
        // with the changed margins.
        this.layoutParams = layoutParams
    }

    private fun View.setViewHeight(heightDp: Int?) {
        val layoutParams = layoutParams as? LinearLayout.LayoutParams ?: return
        // A null height keeps the current height, but the params are still reassigned.
        if (heightDp != null) layoutParams.height = dpToPx(heightDp)
        this.layoutParams = layoutParams
    }

    /**
     * Rounds to the nearest pixel. For example, at density 2.75, 58 dp gives 159.5 + 0.5 = 160 px,
     * and at density 1.5, 1 dp gives 1.5 + 0.5 = 2 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The deprecated untyped getParcelableExtra is used here on every API level.
     */
    private fun usbDeviceFromIntent(intent: Intent): UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)

    // =========================================================================
    // USB 设备刷新和授权
    // =========================================================================

    private fun refreshUsbDevices(notifyResult: Boolean) {
        // Rebuilds the USB part of the list from UsbManager.deviceList. Devices without a matching
        // interface are ignored, gone devices are removed, the rest are upserted with their
        // current permission, and the status line is set.
        val usbManager = getSystemService(USB_SERVICE) as UsbManager
        val adbUsbDevices = usbManager.deviceList.values.filter { isUsbInterfaceAdb(it) }
        onUsbDevicesChanged(adbUsbDevices)
        adbUsbDevices.forEach { updateUsbDevice(it, usbManager.hasPermission(it)) }
        // The first matching case wins. With two ADB devices, one permitted, the text is
        // "authorised" even though a request is still made for the other one below.
        val result = when {
            adbUsbDevices.any { usbManager.hasPermission(it) } -> "USB ADB 已授权，已加入设备列表"
            adbUsbDevices.isNotEmpty() -> "检测到 ${adbUsbDevices.size} 台 USB ADB 设备，等待授权"
            // Reached when USB devices are attached but none passed isUsbInterfaceAdb.
            usbManager.deviceList.isNotEmpty() -> "已连接 USB 设备，未发现调试接口"
            else -> "连接数据线并允许调试"
        }
        mBinding.usbStatusText.text = result
        // Only the first unpermitted device is asked about per refresh. Others are asked on later
        // refreshes, after the in-flight key is cleared.
        val pendingDevice = adbUsbDevices.firstOrNull { !usbManager.hasPermission(it) }
        if (pendingDevice != null) {
            requestUsbPermission(usbManager, pendingDevice, notifyResult)
            // Returns before the generic toast because requestUsbPermission reports its own result
            // when notifyResult is set.
            return
        }
        if (notifyResult) { showToast(result) }
    }

    private fun onUsbDevicesChanged(devices: List<UsbDevice>) {
        if (!::mDeviceAdapter.isInitialized) return
        // USB rows store usbDeviceKey (the device name) in host, so device names are compared with
        // hosts here.
        val currentKeys = devices.map(::usbDeviceKey).toSet()
        if (this.devices.removeAll { it.connectionType == "USB" && !currentKeys.contains(it.host) }) {
            // The pending-request keys are pruned only when something was removed, dropping
            // requests for devices no longer attached.
            grantedUsbKeys.retainAll(currentKeys)
            refreshAdapter()
        }
    }

    private fun requestUsbPermission(usbManager: UsbManager, usbDevice: UsbDevice, notifyResult: Boolean) {
        val key = usbDeviceKey(usbDevice)
        // The add fails when a request for this device is still unanswered, so no second system
        // prompt is raised.
        if (!grantedUsbKeys.add(key)) {
            if (notifyResult) showToast("USB ADB 正在等待授权")
            return
        }
        // The device id is the request code, so two devices get distinct PendingIntents.
        // FLAG_MUTABLE from Android S is needed because the system adds the device and
        // granted-state extras to this intent when it fires.
        val intent = PendingIntent.getBroadcast(this, usbDevice.deviceId, Intent(USB_PERMISSION_ACTION).setPackage(packageName), PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        usbManager.requestPermission(usbDevice, intent)
        if (notifyResult) showToast("已请求 USB ADB 授权，请在手机上允许调试")
        // The status text is set even when notifyResult is false, so a silent refresh still shows
        // that a request is pending.
        mBinding.usbStatusText.text = "已请求 USB ADB 授权，请在手机上确认"
    }

    /**
     * The device name is the identity used for USB rows, pending requests and disconnects.
     */
    private fun usbDeviceKey(usbDevice: UsbDevice): String = usbDevice.deviceName

    private fun updateUsbDevice(usbDevice: UsbDevice, granted: Boolean) {
        if (!::mDeviceAdapter.isInitialized) return
        // The USB device id goes in the slot that wireless entries fill with a port; the status
        // label reflects the current permission.
        val item = AdbDevice(usbDevice.deviceName, usbDevice.deviceId, "USB", if (granted) "已授权" else "待授权", describeUsbDevice(usbDevice))
        val index = devices.indexOfFirst { it.host == item.host && it.connectionType == "USB" }
        // Upsert: an existing USB row with the same name is replaced in place so its position
        // stays the same; otherwise the row is appended.
        if (index >= 0) devices[index] = item else devices.add(item)
        refreshAdapter()
    }

    private fun removeUsbDevice(usbDevice: UsbDevice) {
        if (!::mDeviceAdapter.isInitialized) return
        val key = usbDeviceKey(usbDevice)
        grantedUsbKeys.remove(key)
        if (devices.removeAll { it.connectionType == "USB" && it.host == key }) refreshAdapter()
    }

    private fun describeUsbDevice(device: UsbDevice): String {
        // Zero-padded four-digit uppercase hex, for example vendorId 4660 and productId 171 give
        // "1234:00AB".
        val vidPid = String.format(Locale.US, "%04X:%04X", device.vendorId, device.productId)
        val product = device.productName?.takeIf { it.isNotBlank() }
        val manufacturer = device.manufacturerName?.takeIf { it.isNotBlank() }
        // Blank names are dropped, so a device with neither name reads "USB ADB (1234:00AB)", and
        // with both reads "USB ADB · maker · product (1234:00AB)".
        return listOfNotNull("USB ADB", manufacturer, product).joinToString(" · ") + " ($vidPid)"
    }

    // =========================================================================
    // 设备列表
    // =========================================================================

    private fun refreshAdapter() {
        // A snapshot copy is submitted, so later in-place edits to devices don't change the list
        // already handed to the adapter.
        mDeviceAdapter.submitList(devices.toList())
        updateDeviceCount()
    }

    private fun updateDeviceCount() {
        mBinding.deviceCountText.text = "${devices.size} 台"
    }

    private fun addWirelessDevice(host: String, port: Int) {
        // Wireless rows are de-duplicated by exact host and port. A duplicate returns before
        // anything else, so its history is not touched either.
        if (devices.any { it.connectionType != "USB" && it.host == host && it.port == port }) return
        // A new wireless entry also counts as a connect and is moved to the front of the connect
        // history.
        addConnectHistory(host, port)
        devices.add(AdbDevice(host, port))
        refreshAdapter()
    }

    // =========================================================================
    // 轮询检查断开设备
    // =========================================================================

    private val pollRunnable = object : Runnable {
        override fun run() {
            checkDisconnectedDevices()
            // Reposts itself every 5 seconds; onPause and onDestroy break the chain by removing
            // it.
            handler.postDelayed(this, 5000)
        }
    }

    private fun checkDisconnectedDevices() {
        if (devices.isEmpty()) return
        // Skipped for 8 seconds after the workbench was opened or returned from, so sessions still
        // settling there are not treated as lost.
        if (System.currentTimeMillis() - lastWorkbenchTime < 8000) return
        val wireless = devices.filter { it.connectionType != "USB" }
        // Only wireless entries are checked; USB rows are left to the attach/detach broadcasts.
        val disconnected = wireless.filter { !SessionManager.INSTANCE.isWirelessConnected(it.host, it.port) }
        if (disconnected.isNotEmpty()) {
            // Each lost session is explicitly disconnected before its row is removed, so
            // SessionManager drops it as well.
            disconnected.forEach { SessionManager.INSTANCE.disconnectWireless(it.host, it.port, null) }
            devices.removeAll { device -> disconnected.any { it.address == device.address } }
            refreshAdapter()
            showErrorMessage("设备已断开，已从列表移除")
        }
    }

    private fun showErrorMessage(text: String) {
        val now = System.currentTimeMillis()
        // Throttles repeated error toasts to one per 3500 ms. The poll runs every 5 seconds, and
        // repeated failed opens can report the same condition.
        if (now - lastToastTime < 3500) return
        lastToastTime = now
        showToast(text)
    }

    // =========================================================================
    // 无线调试 & 系统设置
    // =========================================================================

    private fun checkNotificationPermission(openSettings: Boolean = false) {
        // With the pairing notification turned off in preferences, no permission is requested, but
        // the pairing service is still started and settings open if asked.
        if (!AppPreferences.INSTANCE.isPairingNotificationEnabled(this)) {
            NotificationHelper.INSTANCE.startPairingService(this)
            if (openSettings) openWirelessDebugSettings()
            return
        }
        val sdkInt = Build.VERSION.SDK_INT
        // Below Tiramisu no runtime permission exists for notifications, so they count as
        // showable.
        val canShow = sdkInt < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        // resolvePairingMode picks one of three outcomes. In each of them, openSettings still
        // leads to the settings page, either directly or through the permission launcher's
        // callback.
        when (resolvePairingMode(sdkInt, canShow)) {
            PairingMode.Unsupported -> if (openSettings) openWirelessDebugSettings()
            PairingMode.Request -> {
                // Remembered so the launcher callback knows whether to open settings after the
                // user answers.
                pendingNotifyRequest = openSettings
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            PairingMode.Show -> {
                NotificationHelper.INSTANCE.createChannel(this)
                NotificationHelper.INSTANCE.startPairingService(this)
                if (openSettings) openWirelessDebugSettings()
            }
        }
    }

    private fun openWirelessDebugSettings() {
        val intent = Intent(Intent.ACTION_MAIN).apply {
            // First tries to open the wireless-debugging fragment directly inside the system
            // Settings app through its SubSettings host.
            setClassName("com.android.settings", "com.android.settings.SubSettings")
            putExtra(":settings:show_fragment", "com.android.settings.development.WirelessDebuggingFragment")
            putExtra(":settings:show_fragment_title", "无线调试")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        runCatching { startActivity(intent) }
            .onFailure { runCatching { startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)) }.onFailure { showToast("无法打开系统无线调试设置") } }
    }

    // =========================================================================
    // 连接
    // =========================================================================

    private fun connectToDevice(host: String, port: Int) {
        hideKeyboard()
        mBinding.connectButton.isEnabled = false
        val addr = formatHostPort(host, port)
        // Arms the 15-second timeout and takes the new connect generation; a second connect
        // started before this one finishes supersedes it.
        val seq = startConnectTimeout(host, port)
        showStatus("正在连接设备", addr)
        val session = SessionManager.INSTANCE.getWirelessSession(host, port)
        session.connectAsync(host, port, object : ResultCallback<Boolean> {
            override fun onResult(result: Boolean) {
                runOnUiThread {
                    // isCurrentConnect also advances the generation, so once this callback is
                    // accepted, the pending timeout becomes a no-op.
                    if (!isCurrentConnect(seq)) return@runOnUiThread
                    mBinding.connectButton.isEnabled = true
                    dismissProgress()
                    if (!result) {
                        // The session created by getWirelessSession is released on failure so it
                        // doesn't linger in SessionManager.
                        SessionManager.INSTANCE.disconnectWireless(host, port, null)
                        showToast("连接失败，请检查设备地址、端口和无线调试状态")
                        return@runOnUiThread
                    }
                    // The session is started before the device is listed, so the row can be opened
                    // in the workbench straight away.
                    SessionManager.INSTANCE.startSessionAsync(applicationContext, session)
                    val newDevice = AdbDevice(host, port)
                    // De-duplicates by address; history is updated either way, so reconnecting
                    // moves the entry to the front.
                    val isDuplicate = devices.any { it.address == newDevice.address }
                    addConnectHistory(host, port)
                    if (!isDuplicate) { devices.add(newDevice); refreshAdapter() }
                    showToast("连接成功，已加入设备列表")
                }
            }
            override fun onError(error: Throwable) {
                runOnUiThread {
                    // A callback from a superseded or timed-out attempt is dropped without
                    // touching the UI.
                    if (!isCurrentConnect(seq)) return@runOnUiThread
                    SessionManager.INSTANCE.disconnectWireless(host, port, null)
                    mBinding.connectButton.isEnabled = true
                    dismissProgress()
                    showToast("连接失败：${error.message ?: "未知错误"}")
                }
            }
        })
    }

    private fun isCurrentConnect(seq: Int): Boolean {
        // Returns true at most once per generation and consumes it, so exactly one of callback or
        // timeout can finish a connect.
        if (connectSeq != seq) return false
        connectSeq++
        return true
    }

    private fun startConnectTimeout(host: String, port: Int): Int {
        connectSeq++
        val seq = connectSeq
        val addr = formatHostPort(host, port)
        handler.postDelayed({
            // If neither callback has advanced the generation within 15 s, the timeout claims it,
            // tears the session down and restores the UI.
            if (connectSeq == seq) {
                connectSeq++
                SessionManager.INSTANCE.disconnectWireless(host, port, null)
                mBinding.connectButton.isEnabled = true
                dismissProgress()
                showToast("连接 $addr 超时，请检查设备地址、端口和无线调试状态")
            }
        }, 15000)
        return seq
    }

    private fun pairDevice(device: ScannedAdbDevice, pairingCode: String) {
        hideKeyboard()
        mBinding.pairPanel.pairButton.isEnabled = false
        // Pairing has its own 30-second timeout and generation; intermediate states refresh the
        // dialog but only terminal states consume the generation.
        val seq = startPairTimeout(device.address)
        showStatus("正在配对设备", device.address)
        // A new WirelessAdbManager per request, driven through states from pairing to connecting;
        // every state is marshalled to the UI thread.
        WirelessAdbManager(applicationContext).pair(WirelessPairingRequest(device, pairingCode)) { state ->
            runOnUiThread {
                // Once the timeout or a terminal state has advanced pairSeq, later states from
                // this run are ignored.
                if (pairSeq != seq) return@runOnUiThread
                when (state) {
                    ConnectState.Pairing.INSTANCE -> showStatus("正在配对设备", device.address)
                    ConnectState.DiscoveringConnectService.INSTANCE -> showStatus("正在查找连接端口", device.address)
                    is ConnectState.Connecting -> showStatus("正在连接设备", state.device.address)
                    is ConnectState.Connected -> {
                        if (tryAdvancePair(seq)) {
                            mBinding.pairPanel.pairButton.isEnabled = true
                            dismissProgress()
                            addPairHistory(device.host, device.port, pairingCode)
                            // The device is listed with the connect address reported in the state,
                            // not the pairing port the user entered.
                            addWirelessDevice(state.device.host, state.device.port)
                            showToast("配对并连接成功，已加入设备列表")
                        }
                    }
                    is ConnectState.PairingFailed -> {
                        // PairingFailed is the only terminal state that does not save pair
                        // history, because the code was not accepted.
                        if (tryAdvancePair(seq)) {
                            mBinding.pairPanel.pairButton.isEnabled = true
                            dismissProgress()
                            val message = state.error?.message?.takeIf { it.isNotBlank() }
                            showToast(message?.let { "配对失败：$it" } ?: "配对失败，请检查配对地址、端口和配对码")
                        }
                    }
                    // Pairing succeeded but no connect service was found, so the code is stored
                    // but no device is added.
                    ConnectState.ConnectServiceNotFound.INSTANCE -> {
                        if (tryAdvancePair(seq)) {
                            mBinding.pairPanel.pairButton.isEnabled = true
                            dismissProgress()
                            addPairHistory(device.host, device.port, pairingCode)
                            showToast("配对成功，未找到连接服务")
                        }
                    }
                    is ConnectState.ConnectFailed -> {
                        if (tryAdvancePair(seq)) {
                            mBinding.pairPanel.pairButton.isEnabled = true
                            dismissProgress()
                            // Pairing succeeded and only the automatic connect failed, so the code
                            // is still stored.
                            addPairHistory(device.host, device.port, pairingCode)
                            val message = state.error?.message?.takeIf { it.isNotBlank() }
                            showToast(message?.let { "配对成功，自动连接失败：$it" } ?: "配对成功，自动连接失败")
                        }
                    }
                }
            }
        }
    }

    private fun startPairTimeout(address: String): Int {
        pairSeq++
        val seq = pairSeq
        handler.postDelayed({
            // Fires after 30 s only if no terminal state has consumed this generation.
            if (pairSeq == seq) {
                pairSeq++
                mBinding.pairPanel.pairButton.isEnabled = true
                dismissProgress()
                showToast("配对或自动连接 $address 超时，请检查无线调试状态")
            }
        }, 30000)
        return seq
    }

    private fun tryAdvancePair(seq: Int): Boolean {
        // Consumes the generation, so only the first terminal state, or the timeout, runs the
        // finishing UI work.
        if (pairSeq != seq) return false
        pairSeq++; return true
    }

    private fun showStatus(title: String, message: String) {
        // Forced dismissal replaces any earlier progress dialog at once, ignoring its 800 ms
        // minimum, so two never stack.
        dismissProgress(force = true)
        messageDialog = UiUtils.createDialogBuilder(this)
            .setView(UiUtils.createLoadingContent(this, title, message))
            .setCancelable(false)
            .show()
        dialogShownTime = System.currentTimeMillis()
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Falls back to the root view's token when nothing has focus; with neither available there
        // is nothing to hide.
        val token = currentFocus?.windowToken ?: mBinding.root.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
        // Clearing focus keeps the input field from reopening the keyboard when the progress
        // dialog closes.
        currentFocus?.clearFocus()
    }

    // =========================================================================
    // 端口扫描配置
    // =========================================================================

    private val fallbackPorts: List<Int> get() = parsePorts(scanPorts) ?: listOf(5555)
    private val scanPorts: String get() {
        // The default is "5555", and a saved blank string is also treated as "5555".
        val ports = getSharedPreferences("lan_scan", MODE_PRIVATE).getString("lan_scan_ports", "5555") ?: ""
        return if (ports.isBlank()) "5555" else ports
    }
    /**
     * Truncated to 8 characters for the label; for example, "端口 5555,37111" becomes "端口 5555,".
     */
    private val portsSummary: String get() = "端口 $scanPorts".take(8)

    private fun showPortDialog() {
        val content = UiUtils.createInputField(
            this,
            "填端口，例如 5555 或 5555,37111",
            scanPorts,
            InputType.TYPE_CLASS_TEXT
        )
        UiUtils.createDialogBuilder(this)
            .setTitle("局域网扫描端口")
            .setMessage("默认是 5555。需要扫描其他端口时手动配置；多个端口用逗号隔开。")
            .setView(content)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存") { _, _ ->
                val ports = parsePorts(content.text?.toString().orEmpty())
                // parsePorts returns null for any bad token, so one invalid entry rejects the
                // whole input and nothing is saved.
                if (ports == null) { showToast("端口范围为 1-65535"); return@setPositiveButton }
                // The parsed ports are stored rather than the raw text, so the dialog later shows
                // the normalized form, such as "5555,37111".
                saveScanPorts(ports)
                updatePortsLabel()
                showToast("已保存扫描端口")
            }
            .show()
    }

    private fun updatePortsLabel() {
        mBinding.portsLabel.text = portsSummary
    }

    private fun parsePorts(text: String): List<Int>? {
        // Splits on ASCII and full-width commas and semicolons, spaces, newlines and tabs, then
        // drops empty pieces such as those from doubled separators.
        val tokens = text.split(',', '，', ';', '；', ' ', '\n', '\t').map { it.trim() }.filter { it.isNotEmpty() }
        // Every token must parse and lie in 1..65535, otherwise the result is null: "5555,abc"
        // gives 1 parsed of 2 tokens, so null; "0" gives null; empty text gives null. "5555 5555"
        // gives [5555] after distinct.
        return tokens.mapNotNull { it.toIntOrNull() }
            .takeIf { it.isNotEmpty() && it.size == tokens.size && it.all { p -> p in 1..65535 } }
            ?.distinct()
    }

    private fun saveScanPorts(list: List<Int>) {
        getSharedPreferences("lan_scan", MODE_PRIVATE).edit { putString("lan_scan_ports", list.joinToString(",")) }
    }

    // =========================================================================
    // 历史记录
    // =========================================================================

    private fun showHistory() {
        // With no history the dialog is not built at all; the history button is also hidden in
        // that case.
        if (connectHistory.isEmpty()) {
            showToast("暂无连接历史")
            return
        }
        // Declared early so the row callbacks can dismiss the dialog they belong to; they only run
        // after it is assigned.
        var dialog: AlertDialog? = null
        dialog = UiUtils.createDialogBuilder(this)
            .setTitle("连接记录")
            .setView(buildHistoryList(
                onPick = { entry ->
                    dialog?.dismiss()
                    mBinding.hostInput.setText(entry.address)
                    connectToDevice(entry.host, entry.port)
                },
                onRemove = { entry, row ->
                    connectHistory.removeAll { it.address == entry.address }
                    saveHistory(); updateHistoryCount()
                    (row.parent as? ViewGroup)?.removeView(row)
                    showToast("已删除连接记录")
                    if (connectHistory.isEmpty()) dialog?.dismiss()
                }
            ))
            .setNegativeButton("关闭", null)
            .show()
    }

    private fun addConnectHistory(host: String, port: Int) {
        val item = ConnectHistoryEntry(host, port)
        // Move-to-front: an existing entry with the same address is removed first, so the same
        // endpoint never appears twice.
        connectHistory.removeAll { it.address == item.address }
        connectHistory.add(0, item)
        // Keeps the in-memory list at five, dropping the oldest from the tail.
        while (connectHistory.size > 5) connectHistory.removeAt(connectHistory.lastIndex)
        // Deletes any stored row for the same host and port before saving a fresh one; the port is
        // converted to a string because the where arguments are strings.
        LitePal.deleteAll(ConnectHistoryRecord::class.java, "host = ? and port = ?", host, port.toString())
        ConnectHistoryRecord().apply {
            this.host = host
            this.port = port
            updatedAt = System.currentTimeMillis()
        }.save()
        // Trims the table to the five newest rows by updatedAt, matching the in-memory cap.
        trimSavedHistory()
        updateHistoryCount()
    }

    private fun addPairHistory(host: String, port: Int, code: String) {
        val item = PairHistoryEntry(host, port, code)
        pairHistory.removeAll { it.address == item.address }
        pairHistory.add(0, item)
        // Same cap and move-to-front rule as connect history, keyed by pairing address.
        while (pairHistory.size > 5) pairHistory.removeAt(pairHistory.lastIndex)
        LitePal.deleteAll(PairHistoryRecord::class.java, "host = ? and port = ?", host, port.toString())
        PairHistoryRecord().apply {
            this.host = host
            this.port = port
            this.code = code
            updatedAt = System.currentTimeMillis()
        }.save()
        trimSavedPairHistory()
        // Pair history is saved but not shown; the container is cleared and kept hidden.
        clearPairHistoryViews()
    }

    private fun saveHistory() {
        // Replaces the stored history with the in-memory list. This runs after a removal, where
        // per-row deletes would not restore ordering.
        LitePal.deleteAll(ConnectHistoryRecord::class.java)
        val now = System.currentTimeMillis()
        connectHistory.forEachIndexed { index, item ->
            ConnectHistoryRecord().apply {
                host = item.host
                port = item.port
                // Subtracting the index keeps the list order when sorted by updatedAt descending;
                // with now = 1000, entries 0, 1 and 2 get 1000, 999 and 998.
                updatedAt = now - index
            }.save()
        }
    }

    private fun trimSavedHistory() {
        // Everything after the five newest rows is deleted one by one.
        LitePal.order("updatedAt desc").find(ConnectHistoryRecord::class.java).drop(5).forEach { it.delete() }
    }

    private fun trimSavedPairHistory() {
        LitePal.order("updatedAt desc").find(PairHistoryRecord::class.java).drop(5).forEach { it.delete() }
    }

    private fun loadHistory() {
        // Migration runs before reading, so data moved from preferences appears on the first load
        // after it.
        migrateHistoryFromPrefs()
        connectHistory.clear()
        val list = LitePal.order("updatedAt desc").limit(5).find(ConnectHistoryRecord::class.java)
        // Stored rows with a blank host or a non-positive port are skipped rather than shown.
        list.forEach { if (it.host.isNotBlank() && it.port > 0) connectHistory.add(ConnectHistoryEntry(it.host, it.port)) }
        pairHistory.clear()
        val pairList = LitePal.order("updatedAt desc").limit(5).find(PairHistoryRecord::class.java)
        // A pair entry also needs a non-blank code to be loaded.
        pairList.forEach { if (it.host.isNotBlank() && it.port > 0 && it.code.isNotBlank()) pairHistory.add(PairHistoryEntry(it.host, it.port, it.code)) }
    }

    // 旧版本把历史记录按行存在 SharedPreferences 中，数据库为空时迁移过来
    private fun migrateHistoryFromPrefs() {
        val prefs = getSharedPreferences("adb_connect_history", MODE_PRIVATE)
        // Imports only into an empty table, so existing database history is never overwritten by
        // old preference data.
        if (LitePal.count(ConnectHistoryRecord::class.java) == 0) {
            // Unparseable lines are skipped before take(5), so up to five valid entries are
            // imported even when bad lines come first.
            prefs.getString("connect_history", null)?.lineSequence()?.mapNotNull { parseConnectHistoryLine(it) }?.take(5)?.let { entries ->
                val now = System.currentTimeMillis()
                entries.forEachIndexed { index, entry ->
                    ConnectHistoryRecord().apply {
                        host = entry.host
                        port = entry.port
                        // Same descending-timestamp trick as saveHistory, keeping the stored line
                        // order.
                        updatedAt = now - index
                    }.save()
                }
            }
        }
        if (LitePal.count(PairHistoryRecord::class.java) == 0) {
            prefs.getString("pair_history", null)?.lineSequence()?.mapNotNull { parsePairHistoryLine(it) }?.take(5)?.let { entries ->
                val now = System.currentTimeMillis()
                entries.forEachIndexed { index, entry ->
                    PairHistoryRecord().apply {
                        host = entry.host
                        port = entry.port
                        code = entry.code
                        updatedAt = now - index
                    }.save()
                }
            }
        }
        // Both keys are removed whether or not anything was imported, so the migration only finds
        // data once.
        prefs.edit { remove("connect_history"); remove("pair_history") }
    }

    private fun parseConnectHistoryLine(line: String): ConnectHistoryEntry? {
        // Reuses parseEndpoint with no default port, so a line without an explicit port is
        // dropped.
        val endpoint = parseEndpoint(line, null) ?: return null
        return ConnectHistoryEntry(endpoint.host, endpoint.port)
    }

    // 格式：地址|配对码
    private fun parsePairHistoryLine(line: String): PairHistoryEntry? {
        val address = line.substringBefore("|")
        // The empty default means a line with no "|" yields a blank code and is rejected, as is a
        // line ending in "|".
        val code = line.substringAfter("|", "")
        if (code.isBlank()) return null
        // The part before the first "|" must be a valid host:port; for example "h:41234|123456"
        // gives host h, port 41234, code 123456.
        val entry = parseConnectHistoryLine(address) ?: return null
        return PairHistoryEntry(entry.host, entry.port, code)
    }

    private fun updateHistoryCount() {
        mBinding.historyCountText.text = "历史 ${connectHistory.size}"
        // The history button is hidden while the history is empty.
        mBinding.historyButton.visibility = if (connectHistory.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun refreshHistoryViews() {
        updateHistoryCount()
        clearPairHistoryViews()
    }

    private fun clearPairHistoryViews() {
        mBinding.pairHistoryContainer.removeAllViews()
        mBinding.pairHistoryContainer.visibility = View.GONE
    }

    private fun reconnectSaved() {
        // Goes through addWirelessDevice, so sessions already listed are skipped, and new ones
        // also enter the connect history.
        SessionManager.INSTANCE.listConnectedDevices().forEach { addWirelessDevice(it.host, it.port) }
    }

    private fun buildScanList(list: List<ScannedAdbDevice>, onPick: (ScannedAdbDevice) -> Unit): ScrollView {
        val scrollView = ScrollView(this)
        scrollView.isFillViewport = false
        scrollView.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        val layout = UiUtils.createCardLayout(scrollView.context)
        list.forEachIndexed { i, d ->
            layout.addView(buildScanRow(d, onPick), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(48)))
            if (i < list.lastIndex) layout.addView(UiUtils.createDivider(layout.context))
        }
        scrollView.addView(layout)
        return scrollView
    }

    private fun buildHistoryList(onPick: (ConnectHistoryEntry) -> Unit, onRemove: (ConnectHistoryEntry, View) -> Unit): LinearLayout {
        val layout = UiUtils.createCardLayout(this)
        // Iterates a copy, so removals made from a row's delete button while the list is in use
        // can't disturb this loop.
        connectHistory.toList().forEachIndexed { i, item ->
            layout.addView(buildHistoryRow(item, onPick, onRemove))
            if (i < connectHistory.lastIndex) layout.addView(UiUtils.createDivider(layout.context))
        }
        return layout
    }

    private fun buildScanRow(d: ScannedAdbDevice, onPick: (ScannedAdbDevice) -> Unit): TextView = TextView(this).apply {
        text = d.displayName; gravity = Gravity.CENTER; includeFontPadding = false
        textSize = 14f; typeface = Typeface.DEFAULT_BOLD; maxLines = 2; ellipsize = TextUtils.TruncateAt.END
        setTextColor(ContextCompat.getColor(context, R.color.adb_text_main))
        background = UiUtils.createDefaultRipple(context)
        isClickable = true; isFocusable = true
        setOnClickListener { onPick(d) }
    }

    private fun buildHistoryRow(e: ConnectHistoryEntry, onPick: (ConnectHistoryEntry) -> Unit, onRemove: (ConnectHistoryEntry, View) -> Unit): LinearLayout {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.minimumHeight = dpToPx(56)
        row.setPadding(dpToPx(14), dpToPx(8), dpToPx(10), dpToPx(8))
        row.background = UiUtils.createDefaultRipple(row.context)
        row.isClickable = true
        row.isFocusable = true
        // Clicking the row fills the host field and then hands over to onPick, which in
        // showHistory starts the connect.
        row.setOnClickListener {
            mBinding.hostInput.setText(e.address)
            onPick(e)
        }
        val title = TextView(row.context).apply {
            text = e.address
            setTextColor(ContextCompat.getColor(context, R.color.adb_text_main))
            textSize = 14.5f
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        // Weight 1 with zero width lets the address take the leftover space, leaving the fixed
        // 58×36 dp delete button on the right.
        row.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val deleteButton = TextView(row.context).apply {
            text = "删除"; setTextColor(ContextCompat.getColor(context, R.color.adb_text_secondary))
            textSize = 13f; typeface = Typeface.DEFAULT_BOLD; includeFontPadding = false
            gravity = Gravity.CENTER
            background = ContextCompat.getDrawable(context, R.drawable.bg_delete_button)
            isClickable = true; isFocusable = true
            // The row view is passed along so the caller can remove exactly this row from its
            // parent.
            setOnClickListener { onRemove(e, row) }
        }
        row.addView(deleteButton, LinearLayout.LayoutParams(dpToPx(58), dpToPx(36)).apply { marginStart = dpToPx(12) })
        row.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        return row
    }

    // =========================================================================
    // 设备操作
    // =========================================================================

    private fun removeDevice(b: AdbDevice) {
        // USB rows are removed synchronously. The pending-request key is also dropped so a later
        // refresh can prompt again.
        if (b.connectionType == "USB") {
            SessionManager.INSTANCE.disconnectUsb(b.host, null)
            devices.removeAll { it.address == b.address }
            grantedUsbKeys.remove(b.host)
            refreshAdapter()
            showToast("已移除 ${b.address}")
            return
        }
        // Wireless rows are removed only after the disconnect reports back, on success and on
        // error alike, so the row always disappears.
        SessionManager.INSTANCE.disconnectWireless(b.host, b.port, object : ResultCallback<Boolean> {
            override fun onResult(result: Boolean) {
                runOnUiThread {
                    devices.removeAll { it.address == b.address }
                    refreshAdapter()
                    showToast("已断开 ${b.address}")
                }
            }
            override fun onError(error: Throwable) {
                runOnUiThread {
                    devices.removeAll { it.address == b.address }
                    refreshAdapter()
                    showToast("连接已移除")
                }
            }
        })
    }
    private fun openWorkbench(device: AdbDevice) {
        val key = deviceKey(device)
        // A second tap on a device whose workbench is already opening is rejected here.
        if (!connectingKeys.add(key)) { showToast("正在打开工作台，请稍候"); return }
        // Arms the 30-second timeout and marks the row as pending before any async work starts.
        val seq = startOpenTimeout(device, key)
        showStatus("正在打开工作台", device.address)
        if (device.connectionType == "USB") { connectUsbDevice(device, key, seq); return }
        val session = SessionManager.INSTANCE.getWirelessSession(device.host, device.port)
        // Wireless opens first confirm the TCP link is still up; a dead link removes the device
        // instead of opening the workbench.
        session.isTcpConnectedAsync(device.host, device.port, object : ResultCallback<Boolean> {
            override fun onResult(result: Boolean) { runOnUiThread { finishPendingOpen(key, seq) {
                if (!result) {
                    SessionManager.INSTANCE.disconnectWireless(device.host, device.port, null)
                    devices.removeAll { it.address == device.address }
                    refreshAdapter()
                    showErrorMessage("设备已断开，请重新连接")
                    return@finishPendingOpen
                }
                // The session is started before launching the workbench, the same as after a
                // manual connect.
                SessionManager.INSTANCE.startSessionAsync(applicationContext, session)
                openWorkbenchScreen(device)
            } } }
            override fun onError(error: Throwable) { runOnUiThread { finishPendingOpen(key, seq) {
                SessionManager.INSTANCE.disconnectWireless(device.host, device.port, null)
                devices.removeAll { it.address == device.address }
                refreshAdapter()
                showErrorMessage("设备已断开，请重新连接")
            } } }
        })
    }

    private fun deviceKey(device: AdbDevice): String =
        if (device.connectionType == "USB") "usb:${device.host}" else "wireless:${device.host}:${device.port}"

    private fun startOpenTimeout(device: AdbDevice, key: String): Int {
        pendingSeq++
        val seq = pendingSeq
        // Recording the generation per key lets a later attempt on the same device replace this
        // one, which stops this attempt's timeout from acting.
        pendingTimeouts[key] = seq
        refreshPendingState()
        handler.postDelayed({
            // The timeout acts only if this attempt is still the live one and the key is still
            // pending; otherwise the result path already finished it.
            if (pendingTimeouts[key] != seq || !connectingKeys.remove(key)) return@postDelayed
            pendingTimeouts.remove(key)
            // Tears down whichever session type the device uses so a half-open session is not left
            // behind.
            if (device.connectionType == "USB") SessionManager.INSTANCE.disconnectUsb(device.host, null) else SessionManager.INSTANCE.disconnectWireless(device.host, device.port, null)
            refreshPendingState()
            dismissProgress(force = true)
            showToast("打开 ${device.address} 超时，请稍后重试")
        }, 30000)
        return seq
    }

    private fun refreshPendingState() {
        // Pushes the pending keys to the adapter so rows being opened can be marked.
        if (::mDeviceAdapter.isInitialized) mDeviceAdapter.setSelectedKeys(connectingKeys)
    }

    // 加载框至少显示 800ms 后再执行结果
    private fun finishPendingOpen(key: String, seq: Int, action: () -> Unit) {
        // A result for an attempt that already timed out or was replaced is dropped.
        if (pendingTimeouts[key] != seq) return
        // Removing the mapping here makes the timeout's check fail, so it cannot also fire.
        pendingTimeouts.remove(key)
        val elapsed = System.currentTimeMillis() - dialogShownTime
        val finish = {
            if (connectingKeys.remove(key)) {
                refreshPendingState()
                dismissProgress(force = true)
                // The action is also skipped when the activity is finishing or destroyed, so no
                // workbench is launched from a dead activity.
                if (!isFinishing && !isDestroyed) action()
            }
        }
        // For example, a result 300 ms after the dialog appeared is delayed by 500 ms; after 900
        // ms the delay is negative and it runs at once.
        val delay = 800L - elapsed
        if (delay > 0L) {
            handler.postDelayed({ finish() }, delay)
            return
        }
        finish()
    }

    private fun connectUsbDevice(device: AdbDevice, key: String, seq: Int) {
        val session = SessionManager.INSTANCE.getUsbSession(device.host)
        // USB opens check that the ADB link on the device is up before starting the session.
        session.isAdbConnectedAsync(device.host, object : ResultCallback<Boolean> {
            override fun onResult(result: Boolean) { runOnUiThread { finishPendingOpen(key, seq) {
                // On failure the USB session is released and the user is asked to re-authorize;
                // the row is kept, unlike the wireless path.
                if (!result) { SessionManager.INSTANCE.disconnectUsb(device.host, null); showToast("USB ADB 连接失败，请重新授权"); return@finishPendingOpen }
                SessionManager.INSTANCE.startSessionAsync(applicationContext, session)
                openWorkbenchScreen(device)
            } } }
            override fun onError(error: Throwable) { runOnUiThread { finishPendingOpen(key, seq) {
                SessionManager.INSTANCE.disconnectUsb(device.host, null)
                showToast("USB ADB 连接失败：${error.message ?: "未知错误"}")
            } } }
        })
    }

    private fun openWorkbenchScreen(device: AdbDevice) {
        val intent = Intent(this@MainActivity, WorkbenchActivity::class.java).apply {
            // The workbench receives host, port, connection type and display address as extras;
            // for USB rows, port carries the device id.
            putExtra("extra_host", device.host)
            putExtra("extra_port", device.port)
            putExtra("extra_connection_type", device.connectionType)
            putExtra("extra_connection_name", device.address)
        }
        // Set before launching so a poll tick right after this does not remove a device while the
        // workbench is starting.
        lastWorkbenchTime = System.currentTimeMillis()
        workbenchLauncher.launch(intent)
    }

    // =========================================================================
    // 帮助 & 主题
    // =========================================================================

    private fun showHelp() {
        UiUtils.createDialogBuilder(this)
            .setTitle("ADB 调试与连接说明")
            .setMessage("1. \u5f00\u542f\u5f00\u53d1\u8005\u9009\u9879\n\u8fdb\u5165\u7cfb\u7edf\u8bbe\u7f6e > \u5173\u4e8e\u624b\u673a\uff0c\u8fde\u7eed\u70b9\u51fb\u201c\u7248\u672c\u53f7 / Build number\u201d\u7ea6 7 \u6b21\uff0c\u76f4\u5230\u7cfb\u7edf\u63d0\u793a\u5df2\u8fdb\u5165\u5f00\u53d1\u8005\u6a21\u5f0f\u3002\u4e0d\u540c\u54c1\u724c\u53ef\u80fd\u5728\u201c\u7cfb\u7edf\u201d\u201c\u66f4\u591a\u8bbe\u7f6e\u201d\u6216\u201c\u6211\u7684\u8bbe\u5907\u201d\u4e2d\u663e\u793a\u5f00\u53d1\u8005\u9009\u9879\u3002\n\n2. USB ADB \u8fde\u63a5\n\u5728\u5f00\u53d1\u8005\u9009\u9879\u4e2d\u5f00\u542f\u201cUSB \u8c03\u8bd5\u201d\uff0c\u4f7f\u7528\u652f\u6301\u6570\u636e\u4f20\u8f93\u7684\u6570\u636e\u7ebf\u8fde\u63a5\u7535\u8111\u6216\u672c\u673a\u3002\u9996\u6b21\u8fde\u63a5\u65f6\uff0c\u8bbe\u5907\u4f1a\u5f39\u51fa RSA \u6307\u7eb9\u6388\u6743\uff0c\u8bf7\u52fe\u9009\u201c\u59cb\u7ec8\u5141\u8bb8\u201d\u540e\u786e\u8ba4\u3002\u82e5\u6ca1\u6709\u5f39\u7a97\uff0c\u53ef\u5c1d\u8bd5\u91cd\u65b0\u63d2\u62d4\u6570\u636e\u7ebf\u3001\u5207\u6362 USB \u6a21\u5f0f\u4e3a\u6587\u4ef6\u4f20\u8f93\uff0c\u6216\u5173\u95ed\u540e\u91cd\u65b0\u6253\u5f00 USB \u8c03\u8bd5\u3002\n\n3. \u65e0\u7ebf ADB \u8c03\u8bd5\nAndroid 11 \u53ca\u4ee5\u4e0a\u53ef\u5728 \u5f00\u53d1\u8005\u9009\u9879 > \u65e0\u7ebf\u8c03\u8bd5 \u4e2d\u76f4\u63a5\u5f00\u542f\u3002\u8bf7\u786e\u4fdd\u4e24\u53f0\u8bbe\u5907\u5728\u540c\u4e00 Wi-Fi \u6216\u540c\u4e00\u5c40\u57df\u7f51\u5185\u3002\u90e8\u5206\u7cfb\u7edf\u6bcf\u6b21\u91cd\u65b0\u6253\u5f00\u65e0\u7ebf\u8c03\u8bd5\u90fd\u4f1a\u5237\u65b0\u7aef\u53e3\uff0c\u8bf7\u4ee5\u7cfb\u7edf\u9875\u9762\u5f53\u524d\u663e\u793a\u4e3a\u51c6\u3002\n\n4. \u4f7f\u7528\u672c\u9875\u8fde\u63a5\n\u82e5\u8bbe\u5907\u5df2\u914d\u5bf9\u6216\u7cfb\u7edf\u63d0\u4f9b\u201cIP \u5730\u5740\u548c\u7aef\u53e3\u201d\uff0c\u5728\u8fde\u63a5\u5730\u5740\u4e2d\u8f93\u5165\u7c7b\u4f3c 192.168.1.10:5555 \u540e\u70b9\u51fb\u8fde\u63a5\u3002\u8fde\u63a5\u6210\u529f\u540e\uff0c\u8bbe\u5907\u4f1a\u51fa\u73b0\u5728\u4e0b\u65b9\u8bbe\u5907\u5217\u8868\uff0c\u70b9\u51fb\u8bbe\u5907\u884c\u53f3\u4fa7\u6309\u94ae\u8fdb\u5165\u5de5\u4f5c\u53f0\u3002\n\n5. \u4f7f\u7528\u914d\u5bf9\u7801\u914d\u5bf9\nAndroid 11 \u53ca\u4ee5\u4e0a\u53ef\u8fdb\u5165 \u65e0\u7ebf\u8c03\u8bd5 > \u4f7f\u7528\u914d\u5bf9\u7801\u914d\u5bf9\u8bbe\u5907\u3002\u7cfb\u7edf\u4f1a\u663e\u793a\u201c\u914d\u5bf9\u5730\u5740:\u7aef\u53e3\u201d\u548c 6 \u4f4d\u914d\u5bf9\u7801\u3002\u5148\u5728\u672c\u9875\u914d\u5bf9\u533a\u586b\u5199\u914d\u5bf9\u5730\u5740\u3001\u7aef\u53e3\u548c\u914d\u5bf9\u7801\u5b8c\u6210\u914d\u5bf9\uff0c\u518d\u4f7f\u7528\u65e0\u7ebf\u8c03\u8bd5\u9875\u9762\u663e\u793a\u7684\u201c\u8fde\u63a5\u5730\u5740:\u7aef\u53e3\u201d\u8fdb\u884c\u8fde\u63a5\u3002\n\n6. \u5e38\u89c1\u95ee\u9898\n\u5982\u679c\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5 Wi-Fi \u662f\u5426\u76f8\u540c\u3001\u65e0\u7ebf\u8c03\u8bd5\u662f\u5426\u4ecd\u4fdd\u6301\u5f00\u542f\u3001\u7aef\u53e3\u662f\u5426\u53d8\u5316\u3001\u8bbe\u5907\u662f\u5426\u5f39\u51fa\u6388\u6743\u786e\u8ba4\u3002\u516c\u53f8\u7f51\u7edc\u3001\u8bbf\u5ba2 Wi-Fi\u3001\u70ed\u70b9\u9694\u79bb\u6216 VPN \u53ef\u80fd\u963b\u6b62\u5c40\u57df\u7f51\u53d1\u73b0\u548c\u8fde\u63a5\u3002")
            .setPositiveButton("知道了", null)
            .show()
    }

    /**
     * Stored as an AppCompat night-mode value; -1, the default, follows the system.
     */
    private val themeMode: Int get() = getSharedPreferences("main_theme", MODE_PRIVATE).getInt("theme_mode", -1)

    private fun applyTheme() {
        // Applied before super.onCreate in onCreate so the first frame already uses the saved
        // mode.
        AppCompatDelegate.setDefaultNightMode(themeMode)
    }

    private fun showThemeDialog() {
        val labels = arrayOf<CharSequence>("深色", "浅色", "跟随系统")
        // Parallel to labels: index 0 pairs with 2, index 1 with 1, index 2 with -1.
        val modes = intArrayOf(2, 1, -1)
        // A stored value not in modes gives indexOf -1, which is raised to 0, so the first choice
        // is preselected.
        val checked = modes.indexOf(themeMode).coerceAtLeast(0)
        var dialog: AlertDialog? = null
        dialog = UiUtils.createDialogBuilder(this)
            .setTitle("主题")
            .setSingleChoiceItems(labels, checked) { _, which ->
                dialog?.dismiss()
                applyThemeMode(modes[which])
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun applyThemeMode(mode: Int) {
        // Saved first so applyTheme reads the same mode if the activity is recreated.
        getSharedPreferences("main_theme", MODE_PRIVATE).edit { putInt("theme_mode", mode) }
        AppCompatDelegate.setDefaultNightMode(mode)
        updateThemeIcon()
        val name = when (mode) {
            1 -> "浅色"
            2 -> "深色"
            else -> "跟随系统"
        }
        showToast("已切换" + name + "主题")
    }

    private fun updateThemeIcon() {
        // Can run before the binding is inflated, for example from a configuration callback, so it
        // returns early then.
        if (!::mBinding.isInitialized) return
        val dark = isDarkTheme()
        mBinding.themeIcon.setImageResource(if (dark) R.drawable.ic_theme_dark else R.drawable.ic_theme_light)
        mBinding.themeIcon.contentDescription = "主题"
    }

    // =========================================================================
    // 用户协议
    // =========================================================================

    private fun isAgreementAccepted(): Boolean =
        getSharedPreferences("user_agreement", MODE_PRIVATE).getBoolean("agreement_accepted", false)

    private fun showAgreement() {
        UiUtils.createDialogBuilder(this)
            .setTitle("用户服务协议与免责声明")
            .setMessage(UserAgreement.content())
            .setCancelable(false)
            .setNegativeButton("拒绝并退出") { _, _ -> finishAffinity() }
            .setPositiveButton("同意并继续") { _, _ -> acceptAgreement() }
            .show()
    }

    private fun acceptAgreement() {
        // Persisted before starting deferred work so later onStart and onNewIntent calls see the
        // agreement as accepted.
        getSharedPreferences("user_agreement", MODE_PRIVATE).edit { putBoolean("agreement_accepted", true) }
        // Runs the same startup work onCreate skipped while the agreement was pending.
        updateChecker.checkUpdate(false)
        checkNotificationPermission()
    }

    /**
     * Data-class equality covers host and port; the list code de-duplicates by the formatted
     * address.
     */
    private data class ConnectHistoryEntry(val host: String, val port: Int) {
        val address: String get() = formatHostPort(host, port)
    }

    /**
     * The pairing code is kept alongside the endpoint; stored entries without a code are dropped
     * on load.
     */
    private data class PairHistoryEntry(val host: String, val port: Int, val code: String) {
        val address: String get() = formatHostPort(host, port)
    }

    private fun dismissProgress(force: Boolean = false) {
        // Nothing to do when no progress dialog is shown.
        val d = messageDialog ?: return
        val elapsed = System.currentTimeMillis() - dialogShownTime
        // An unforced dismiss within 800 ms of showing is postponed; for example, at 300 ms
        // elapsed it is posted for 500 ms later.
        if (!force && elapsed in 0..799) {
            // The delayed dismissal first checks that the same dialog is still current, so it
            // never closes a newer dialog created by showStatus in the meantime.
            handler.postDelayed({ if (messageDialog == d) { d.dismiss(); messageDialog = null; dialogShownTime = 0L } }, 800 - elapsed)
            return
        }
        d.dismiss(); messageDialog = null; dialogShownTime = 0L
    }

    /**
     * Custom broadcast action for USB permission results; it is both the receiver's filter action
     * and the action of the PendingIntent handed to UsbManager.
     */
    companion object { private const val USB_PERMISSION_ACTION = "com.bramerio.adbassist.USB_PERMISSION" }
}
