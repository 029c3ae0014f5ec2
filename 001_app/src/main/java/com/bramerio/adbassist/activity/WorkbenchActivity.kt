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
import app.ui2.ControlPanelListener
import app.ui2.CurrentPageTracker
import app.ui2.PageAttachListener
import app.ui2.TextureListener
import app.ui2.WorkbenchPage
import com.bramerio.adbassist.workbench.page.WorkbenchControlHost
import com.bramerio.adbassist.workbench.page.WorkbenchPagerAdapter
import com.bramerio.adbassist.workbench.page.WorkbenchScreenHost
import com.google.android.material.tabs.TabLayoutMediator

/**
 * 设备工作台：按 WorkbenchPage 分页，标题取自设备名。MainActivity 先连接好会话再启动本页，
 * 会话按 extra 从 SessionManager 取回。
 */
class WorkbenchActivity private constructor(private val controlHost: WorkbenchControlHost, private val screenHost: WorkbenchScreenHost) : AppCompatActivity(),
    PageAttachListener, ControlPanelListener by controlHost, TextureListener by screenHost {

    constructor() : this(WorkbenchControlHost(), WorkbenchScreenHost())

    private lateinit var mBinding: TabsBinding
    private val pageTracker = CurrentPageTracker()
    private var session: AdbClient? = null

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
        screenHost.bind(this, session)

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
            WorkbenchPage.CONTROL -> controlHost.show(mBinding.fragmentContainer8, preview)
            WorkbenchPage.SCREEN -> screenHost.show(mBinding.fragmentContainer2, preview)
            else -> Unit
        }
    }

    override fun onPageDetached(page: WorkbenchPage) {
        when (page) {
            WorkbenchPage.CONTROL -> controlHost.hide(mBinding.fragmentContainer8, mBinding.overlayFrame)
            WorkbenchPage.SCREEN -> screenHost.hide(mBinding.fragmentContainer2, mBinding.overlayFrame)
            else -> Unit
        }
    }
}
