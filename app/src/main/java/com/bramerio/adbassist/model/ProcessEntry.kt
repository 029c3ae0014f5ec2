/*
 * Holds one process row, keeping pid, memory and cpu as text and memoryKb as a number.
 */
package com.bramerio.adbassist.model

import android.graphics.drawable.Drawable

/**
 * 运行进程条。
 */
data class ProcessEntry(
    val user: String,
    val pid: String,
    val ppid: String,
    val memory: String,
    val cpu: String,
    val name: String,
    val label: String = name,
    val icon: Drawable? = null,
    val memoryKb: Long = 0,
) {
    /**
     * Decided solely by whether user matches APP_PROCESS_USER.
     */
    val isAppProcess: Boolean
        get() = ProcessEntryKt.APP_PROCESS_USER.matches(user)
}
