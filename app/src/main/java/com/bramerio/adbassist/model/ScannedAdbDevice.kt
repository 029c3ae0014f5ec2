/*
 * Describes a scanned wireless ADB service, tagged as connect or pair, and builds a display line
 * from its address and cleaned name.
 */
package com.bramerio.adbassist.model

import app.adb.EndpointValidator

/**
 * 扫描到的 ADB 无线服务。
 */
data class ScannedAdbDevice(
    val host: String,
    val port: Int,
    val name: String,
    val mode: Mode,
) {
    enum class Mode(val label: String) {
        CONNECT("连接"),
        PAIR("配对"),
    }

    val address: String
        get() = EndpointValidator.formatHostPort(host, port)

    /**
     * Blank parts are dropped; otherwise address and name are joined by two spaces.
     */
    val displayName: String
        get() = listOf(address, cleanDeviceName(name))
            .filter { it.isNotBlank() }
            .joinToString("  ")

    private fun cleanDeviceName(value: String): String {
        val clean = value.trim().takeUnless { it.isBlank() } ?: return ""
        // This generic name is suppressed, so only the address shows.
        if (clean.equals("ADB 5555", ignoreCase = true)) return ""
        return clean
            .replace("_adb-tls-connect._tcp.", "")
            .replace("_adb-tls-pairing._tcp.", "")
            .trim()
    }
}
