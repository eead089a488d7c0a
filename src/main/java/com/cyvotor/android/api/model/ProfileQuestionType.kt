package com.cyvotor.android.api.model

/**
 * Gson and Jackson map these by constant name, so the server must send these exact names.
 */
enum class ProfileQuestionType {
    GRID_RADIO_BUTTON,
    GRID_CHECK_BOX,
    CHECK_BOX,
    RADIO_BUTTON,
    DROP_DOWN,
    TEXT_BOX
}
