/*
 * Home data payload: moderator message, featured contents, and content modules with their total
 * count.
 */
package com.cyvotor.android.api.model

class HomeDataBean {
    var moderatorMessage: ModeratorMessageBean? = null
    var featuredContents: ArrayList<Content>? = null
    var contentModules: ArrayList<ContentModulesBean>? = null
    var totalContentModulesCount: Int = 0
}
