/*
 * Three-value enum naming which follow-up step, if any, is required.
 */
package com.cyvotor.android.api.model

enum class ActionRequired {
    NONE,
    CONTENT_SURVEY,
    PROFILE_QUESTIONS
}
