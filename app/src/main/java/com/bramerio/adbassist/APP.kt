/*
 * Stores itself as the global instance in onCreate and initializes LitePal; getInstance throws
 * until onCreate has run.
 */
package com.bramerio.adbassist

import android.app.Application
import org.litepal.LitePal

/**
 * 应用入口：保存全局实例，供 ADB 会话等非界面代码取 Context。
 */
class APP : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        LitePal.initialize(this)
    }

    companion object {
        private lateinit var instance: APP

        fun getInstance(): APP = instance
    }
}
