package com.bramerio.adbassist.activity

import adb.parse.DeviceLabels
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import app.adb.AdbClient
import app.adb.SessionManager
import app.prefs.AppPreferences
import app.ui.StatusBarStyler
import app.ui.binding.TabsBinding
import app.ui2.ActionListener
import app.ui2.AppActionListener
import app.ui2.ControlPanelListener
import app.ui2.FileActionListener
import app.ui2.CurrentPageTracker
import app.ui2.PageAttachListener
import app.ui2.ProcessListener
import app.ui2.ScreenCallbacks
import app.ui2.TextureListener
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.workbench.page.WorkbenchAppsHost
import com.bramerio.adbassist.workbench.page.WorkbenchControlHost
import com.bramerio.adbassist.workbench.page.WorkbenchFileHost
import com.bramerio.adbassist.workbench.page.WorkbenchInfoHost
import com.bramerio.adbassist.workbench.page.WorkbenchLogHost
import com.bramerio.adbassist.workbench.page.WorkbenchPagerAdapter
import com.bramerio.adbassist.workbench.page.WorkbenchProcessHost
import com.bramerio.adbassist.workbench.page.WorkbenchScreenHost
import com.bramerio.adbassist.workbench.page.WorkbenchTerminalHost
import com.google.android.material.tabs.TabLayoutMediator

/**
 * 设备工作台：按 WorkbenchPage 分页，标题取自设备名。MainActivity 先连接好会话再启动本页，
 * 会话按 extra 从 SessionManager 取回。
 */
class WorkbenchActivity private constructor(
    private val controlHost: WorkbenchControlHost,
    private val terminalHost: WorkbenchTerminalHost,
    private val appsHost: WorkbenchAppsHost,
    private val fileHost: WorkbenchFileHost,
    private val processHost: WorkbenchProcessHost,
    private val logHost: WorkbenchLogHost,
    private val screenHost: WorkbenchScreenHost
) : AppCompatActivity(),
    PageAttachListener, ControlPanelListener by controlHost, ActionListener by terminalHost, AppActionListener by appsHost,
    FileActionListener by fileHost, ProcessListener by processHost, ScreenCallbacks by logHost,
    TextureListener by screenHost {

    constructor() : this(WorkbenchControlHost(), WorkbenchTerminalHost(), WorkbenchAppsHost(), WorkbenchFileHost(), WorkbenchProcessHost(), WorkbenchLogHost(), WorkbenchScreenHost())

    private lateinit var mBinding: TabsBinding
    private val pageTracker = CurrentPageTracker()
    private var session: AdbClient? = null
    private val infoHost = WorkbenchInfoHost()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = TabsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        StatusBarStyler.applyStatusBarStyle(this)
        val host = intent.getStringExtra("extra_host").orEmpty()
        val port = intent.getIntExtra("extra_port", 0)
        val connectionType = intent.getStringExtra("extra_connection_type").orEmpty()
        val connectionName = intent.getStringExtra("extra_connection_name").orEmpty()
        mBinding.titleText.text = DeviceLabels.deviceLabel(connectionName, connectionType, host, port)
        mBinding.subtitleText.text = connectionType
        session = SessionManager.INSTANCE.sessionFor(host, port, connectionType)
        controlHost.bind(this, session)
        terminalHost.bind(this, session)
        appsHost.bind(this, session)
        fileHost.bind(this, session)
        logHost.bind(this, session)
        screenHost.bind(this, session)
        // 信息、进程等页的数据来自设备端 agent，首次用到时才启动（键与 MainActivity 的 deviceKey 相同）。
        val deviceKey = if (connectionType == "USB") "usb:$host" else "wireless:$host:$port"
        val loader = lazy { session?.let { SessionManager.INSTANCE.getDeviceClient(this, it, deviceKey) } }
        infoHost.bind(this, loader)
        processHost.bind(this, session, loader)

        val pages = WorkbenchPage.getPages()
        mBinding.viewPager.adapter = WorkbenchPagerAdapter(this)
        TabLayoutMediator(mBinding.tabLayout, mBinding.viewPager) { tab, position ->
            tab.text = AppPreferences.INSTANCE.getSectionLabel(pages[position].name)
        }.attach()
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (pageTracker.setCurrentPage(pages[position])) title = AppPreferences.INSTANCE.getSectionLabel(pages[position].name)
            }
        })
        val first = AppPreferences.INSTANCE.getDefaultWorkbenchSection(this)
        val index = pages.indexOfFirst { it.name == first }.coerceAtLeast(0)
        mBinding.viewPager.setCurrentItem(index, false)
    }

    override fun onPageAttached(page: WorkbenchPage, preview: ViewGroup) {
        when (page) {
            WorkbenchPage.INFO -> infoHost.show(preview)
            WorkbenchPage.SCREEN -> screenHost.show(mBinding.fragmentContainer2, preview)
            WorkbenchPage.TERMINAL -> terminalHost.show(mBinding.fragmentContainer3, preview)
            WorkbenchPage.APPS -> appsHost.show(mBinding.fragmentContainer4, preview)
            WorkbenchPage.LOGS -> logHost.show(mBinding.fragmentContainer5, preview)
            WorkbenchPage.FILES -> fileHost.show(mBinding.fragmentContainer6, preview)
            WorkbenchPage.PROCESS -> processHost.show(mBinding.fragmentContainer7, preview)
            WorkbenchPage.CONTROL -> controlHost.show(mBinding.fragmentContainer8, preview)
            else -> Unit
        }
    }

    override fun onPageDetached(page: WorkbenchPage) {
        when (page) {
            WorkbenchPage.INFO -> infoHost.hide()
            WorkbenchPage.SCREEN -> screenHost.hide(mBinding.fragmentContainer2, mBinding.overlayFrame)
            WorkbenchPage.TERMINAL -> terminalHost.hide(mBinding.fragmentContainer3, mBinding.overlayFrame)
            WorkbenchPage.APPS -> appsHost.hide(mBinding.fragmentContainer4, mBinding.overlayFrame)
            WorkbenchPage.LOGS -> logHost.hide(mBinding.fragmentContainer5, mBinding.overlayFrame)
            WorkbenchPage.FILES -> fileHost.hide(mBinding.fragmentContainer6, mBinding.overlayFrame)
            WorkbenchPage.PROCESS -> processHost.hide(mBinding.fragmentContainer7, mBinding.overlayFrame)
            WorkbenchPage.CONTROL -> controlHost.hide(mBinding.fragmentContainer8, mBinding.overlayFrame)
            else -> Unit
        }
    }
}
