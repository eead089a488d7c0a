package com.cyvotor.android.home.presenter

import android.app.Activity

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.LikeType
import com.cyvotor.android.helper.Logger

import rx.functions.Action1

/**
 * Like calls made from the activity lists. The new like count goes out as a NewLikeEvent, so every
 * row and screen showing the content updates.
 */
object ApiSubscription {

    val TAG = "ApiSubscription"

    fun like(activity: Activity, contentModule: ContentModulesBean, onLiked: Action1<ApiResponse<Content>>?) {
        val content = contentModule.contents!![0]
        val contentId = content.id.toString()
        Logger.i(TAG, String.format("like: %s", contentId))
        QualeVioApi.run { QualeVioApi.endpoints.likeContent(contentId) }
                .subscribe(Action1 {
                    Logger.i(TAG, String.format("liked content:%s", it.data?.id))
                    // Kept in the list too, so a row bound again shows the new count.
                    content.likeCount = it.data?.likeCount!!
                    BusProvider.post(NewLikeEvent(contentId, content.likeCount))
                    FCApp.analyticsManager?.logEvent(EventDetails(EventName.POSTED_LIKE).withProperties(EventProperty.getLikeProperty(LikeType.Mod_Activity)))
                    onLiked?.call(it)
                }, Action1<Throwable> { it.printStackTrace() })
    }

    /**
     * The server has no separate unlike call: liking a liked content takes the like back.
     */
    fun unlike(activity: Activity, contentModule: ContentModulesBean, onUnliked: Action1<ApiResponse<Content>>?) {
        like(activity, contentModule, onUnliked)
    }
}
