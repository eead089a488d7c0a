/*
 * Kinds of notification: events on content and uploaded files, quest reward authorization and a
 * geolocation unlock.
 */
package com.cyvotor.android.api.model

enum class NotificationType {
    CONTENT, CONTENT_LIKE, CONTENT_RATING, CONTENT_COMMENT, CONTENT_COMMENT_LIKE,
    CONTENT_UPLOAD,

    UPLOADED_FILE_LIKE, UPLOADED_FILE_RATING, UPLOADED_FILE_COMMENT, UPLOADED_FILE_COMMENT_LIKE,

    QUEST_REWARD_AUTHORIZATION,

    UNLOCK_GEO_LOCATION
}
