package com.cyvotor.android.api.model

/**
 * Gson and Jackson map these by constant name, so the server must send these exact names.
 */
enum class RewardStatus {
    AUTHORIZED,
    INITIATED,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
