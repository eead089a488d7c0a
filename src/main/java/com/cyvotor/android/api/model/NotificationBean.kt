/*
 * Holds one notification as read from JSON by Jackson: the acting user, the affected content,
 * comment, attachment or reward, and their scores. Setting message turns HTML into plain text
 * before storing it.
 */
package com.cyvotor.android.api.model

import android.text.Html
import android.text.SpannableStringBuilder
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class NotificationBean : Serializable {
    var contentModuleId: Int = 0

    var type: NotificationType? = null

    var attachment: Attachment? = null

    var attachmentRatedScore: Int = 0

    var contentId: Int = 0

    var contentComment: Comment? = null

    var contentTitle: String? = null
    var contentModuleTitle: String? = null

    var contentRatedScore: Int = 0

    var notificationsCount: Int = 0

    var parentComment: Comment? = null

    var reward: Reward? = null

    var unlockedModuleType: UnlockModuleType? = null

    var actionUser: Author? = null

    var actionDate: Long = 0

    var message: String? = null
        set(message) {
            field = message
            // A null message stays null; otherwise markup like <b>Hi</b> is stored as Hi.
            if (message != null) {
                // Strip HTML markup from the incoming message
                field = Html.fromHtml(message).toString()
            }
        }

    var spanableMessage: SpannableStringBuilder? = null

    enum class UnlockModuleType {
        MODULE,
        CONTENT
    }

    companion object {

        /**
         * Fixed version id for Java serialization.
         */
        private const val serialVersionUID = 1L
    }
}
