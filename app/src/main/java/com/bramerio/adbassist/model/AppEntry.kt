/*
 * Describes one installed package; an omitted label defaults to the text after the last dot, e.g.
 * com.example.mail gives mail.
 */
package com.bramerio.adbassist.model

import android.graphics.drawable.Drawable

/**
 * 应用条。
 */
data class AppEntry(
    val packageName: String,
    val type: String,
    val label: String = packageName.substringAfterLast('.'),
    val apkPath: String = "",
    val icon: Drawable? = null,
    val labelSource: String = "",
    val enabled: Boolean = true,
    val suspended: Boolean = false,
) {
    /**
     * Any type other than exactly 用户应用 counts as non-user.
     */
    val isUserApp: Boolean
        get() = type == "用户应用"
}
