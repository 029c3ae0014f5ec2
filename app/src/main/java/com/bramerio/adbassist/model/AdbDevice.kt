/*
 * Holds one connected device's endpoint and status labels.
 */
package com.bramerio.adbassist.model

import app.adb.EndpointValidator

/**
 * 已连接设备条。
 */
data class AdbDevice(
    val host: String,
    val port: Int,
    val connectionType: String = "无线",
    val state: String = "已连接",
    val displayName: String? = null,
) {
    /**
     * A non-null displayName overrides the formatted host and port.
     */
    val address: String
        get() = displayName ?: EndpointValidator.formatHostPort(host, port)
}
