package com.cyvotor.android.api.model

/**
 * Gson and Jackson map these by constant name, so the server must send these exact names.
 */
enum class FileType {
    IMAGE,
    VIDEO,
    EMBED,
    PDF,
    EXCEL,
    POWERPOINT,
    WORD,
    OTHER
}
