/*
 * Kinds of description block: HTML text, file, survey or overlay.
 */
package com.cyvotor.android.api.model

enum class DescriptionBlockType{
    BASIC_HTML,
    FILE,
    SURVEY,
    OVERLAY
}
