package com.cyvotor.android.helper

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.library.R

/**
 * The line under an activity's title: who posted a member post, otherwise the category (or the
 * first topic) of moderator content.
 */
fun constructActivitySubTitle(content: Content): String {
    if (content.type == ActivityType.USER) {
        return FCApp.application!!.getString(R.string.posted_by_user, content.author?.username ?: "")
    }
    return content.category?.name ?: content.topics?.firstOrNull()?.name ?: ""
}
