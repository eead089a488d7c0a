/*
 * Model of one content item, extending BaseModel, with author, text and media fields, topics,
 * counts, per-feature enable flags, rating and view stats, and optional geolocation settings. Its
 * one derived check, isGeoLocationEnabled, reads the geolocation map.
 */
package com.cyvotor.android.api.model

import org.json.JSONArray

class Content : BaseModel() {

    var id: Int = 0
    var author: Author? = null
    var title: String? = null
    var widgetCover: String? = null
    var widgetBlurb: String? = null
    var message: String? = null
    var description: String? = null
    var descriptionHyperMessage: DescriptionBocks? = null
    var fileUrl: String? = null
    var fileType: String? = null
    var type: ActivityType? = null
    var topics: ArrayList<NameId>? = null
    var tags: String? = null
    var commentCount: Int = 0
    var likeCount: Int = 0
    var postDate: Long = 0
    var user: Author? = null
    var thumbnailUrl: String? = null
    var isLiked: Boolean = false
    var isUserLiked: Boolean = false
    /**
     * Raw org.json array; its entries carry no typed model here.
     */
    var hyperItems: JSONArray? = null
    var lastActivity: Long = 0
    /**
     * Nullable, unlike the Int counters, so a missing value stays null rather than 0.
     */
    var points: Int? = null
    var instructions: String? = null
    var attachmentCount: Int = 0
    var isHasActionPoints: Boolean = false
    var isHasComments: Boolean = false
    var isArchived: Boolean = false
    var category: NameId? = null
    var downloadUrl: String? = null
    var isFlagged: Boolean = false
    var isFlaggingEnabled: Boolean = false
    var hasAttachedFiles: Boolean = false
    var contentId: Int = 0
    var hasSurveys: Boolean = false
    var shareableSocialNetworks: List<String>? = null
    var contentVotingType: ContentVotingType? = null
    var attachmentVotingType: String? = null
    var contentLandingDisabled: Boolean = false
    var isFollowed: Boolean = false
    var attachToContentEnabled:Boolean = false
    var attachToCommentsEnabled:Boolean = false
    var commentingEnabled:Boolean = false
    var tagAttachmentEnabled:Boolean = false
    var isAllowAttachmentDownload: Boolean = false

    /**
     * Rating fields; averageRating defaults to 0.0 and the counts to 0 until filled.
     */
    var averageRating: Double = 0.0
    var ratedScore: Int = 0
    var ratingCount: Int = 0
    var isRated: Boolean = false

    var viewCount: Int = 0
    var geoLocationMap:GeoLocationMap?=null
    /**
     * True only when the map exists and its geoLocationEnabled flag is true; a null map gives
     * false.
     */
    fun isGeoLocationEnabled():Boolean{
        // The && short-circuits, so the ?. and !! run only after the map is known to be non-null.
        return geoLocationMap != null && geoLocationMap?.geoLocationEnabled!!
    }

}
