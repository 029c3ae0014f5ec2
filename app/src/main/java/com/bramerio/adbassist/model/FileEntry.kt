package com.bramerio.adbassist.model

/**
 * 文件浏览条。
 */
data class FileEntry(
    val name: String,
    val detail: String,
    val path: String,
    val isDirectory: Boolean,
    val sizeBytes: Long = -1,
    val modifiedTime: Long = 0,
)
