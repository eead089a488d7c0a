/*
 * Builds the key/value pairs attached to analytics events. EventProperty implements
 * MutableMap.MutableEntry and has a private constructor, so instances come only from the
 * companion's factory methods. Most factories take API model objects or plain arguments and return
 * a fresh mutable list of entries. getTime returns a single entry instead. Values are mixed: enum
 * arguments become strings via toString(), counts stay as Ints, geo flags are passed through as
 * read, and missing nullable paths yield null. The only outside state read is FCApp in
 * getSuperProperties.
 */
package com.cyvotor.android.analytics

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentBean
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.api.model.MemberForumDetail
import com.cyvotor.android.api.model.Notification
import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.CommentType
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.LikeType
import com.cyvotor.android.helper.RatingType
import com.cyvotor.android.helper.SortType
import com.cyvotor.android.helper.WebViewType
import com.cyvotor.android.library.R
import java.util.Calendar

/**
 * Properties that will be sent with the event
 *
 * @param key event key
 * @param value event value
 */
class EventProperty private constructor(override val key: String, value: Any?) : MutableMap.MutableEntry<String, Any?> {

    /**
     * Holds the entry's current value. The constructor argument seeds it, and setValue replaces it
     * later, while the key stays fixed for the entry's lifetime.
     */
    private var currentValue: Any? = value
    /**
     * Follows the MutableEntry contract by returning the value that was replaced. For example, an
     * entry built with 5 returns 5 from setValue(7), and value then reads 7.
     */
    override fun setValue(newValue: Any?): Any? {
        val previousValue = currentValue
        currentValue = newValue
        return previousValue
    }

    /**
     * Reads through to currentValue, so callers see any change made by setValue rather than the
     * constructor argument.
     */
    override val value: Any?
        get() = currentValue


    /**
     * Groups user-level keys. Every string here is identical to the companion constant of the same
     * name, so changing one spelling without the other makes the two sets send different keys.
     */
    object UserProperty {
        val AGE = "Age"
        val GENDER = "Gender"
        val POINTS = "Points"
        val USERNAME = "Username"
        val IS_READ_ONLY = "Is_Read_Only"
    }

    /**
     * Holds the event key constants and the factories that pair them with values. Every factory
     * builds a new ArrayList on each call, so callers may mutate the result without affecting
     * other calls.
     */
    companion object {

        //event property keys
        val IS_READ_ONLY = "Is_Read_Only"
        val POINTS = "Points"
        val GENDER = "Gender"
        val AGE = "Age"
        val TIME = "Time"
        val SESSION_ID = "Session_Id"
        val ACTIVITY_TYPE = "Activity_Type"
        val ACTIVITY_POINTS = "Activity_Points"
        val GEO_LOCKED = "Geo_Locked"
        val GEO_ENABLED = "Geo_Enabled"
        val NUMBER_OF_DESCRIPTION_BLOCKS = "Number_Of_Description_Blocks"
        val PACKAGE_ID = "Package_Id"
        val COMMUNITY_NAME = "Community_Name"
        val NUMBER_OF_ACTIVITIES = "Number_Of_Activities"
        val NUMBER_OF_NOTIFICATIONS = "Number_Of_Notifications"
        val GALLERY_TYPE = "Gallery_Type"
        val NUMBER_OF_ATTACHMENTS = "Number_Of_Attachments"
        val WEB_VIEW_TYPE = "Web_View_Type"
        val URL = "Url"
        val CATEGORY_NAME = "Category_Name"
        val CATEGORY_POSITION = "Category_Position"
        val PROFILE_QUESTIONS_PROGRESS = "Profile_Questions_Progress"
        val COMMENT_TYPE = "Comment_Type"
        val ATTACHMENT_TYPE = "Attachment_Type"
        /**
         * The constant name and its string differ: the key actually sent is
         * "Attachment_Destination". Renaming the constant does not change the key.
         */
        val FILE_DESTINATION = "Attachment_Destination"
        val LIKE_TYPE = "Like_Type"
        val RATING_VALUE = "Rating_Value"
        val RATING_TYPE = "Rating_Type"
        val NUMBER_OF_COMMENTS = "Number_Of_Comments"
        val NUMBER_OF_REWARDS = "Number_Of_Rewards"
        val DESCRIPTION_BLOCK_TYPE = "Description_Block_Type"
        /**
         * Key strings are used verbatim, including this mixed-case spelling. Changing the case
         * changes the key that is sent.
         */
        val DESCRIPTION_BLOCK_FILE_TYPE = "Description_Block_FILE_Type"
        val REWARD_POINTS = "Reward_Points"
        val REWARD_NAME = "Reward_Name"
        val SORT_NAME = "Sort_Name"
        val SORT_TYPE = "Sort_Type"

        /**
         * Stamps the current moment using java.util.Date.toString(). This produces a
         * human-readable string in the device's default time zone, not a numeric timestamp.
         */
        fun getTime(): EventProperty {
            return EventProperty(TIME, Calendar.getInstance().time.toString())
        }

        /**
         * Produces five entries in a fixed order: type, points, geo locked, geo enabled, block
         * count. If content.content is null, the last four values are all null rather than being
         * omitted.
         */
        fun getLoadedActivityProperties(isMod: Boolean, content: ContentBean): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()

            // A false isMod maps to "User_Activity" and a true one to "Mod_Activity".
            // getGeoUnlockedProperties uses the same mapping.
            listOfProperties.add(EventProperty(ACTIVITY_TYPE, if (!isMod) "User_Activity" else "Mod_Activity"))
            listOfProperties.add(EventProperty(ACTIVITY_POINTS, content.content?.points))
            listOfProperties.add(EventProperty(GEO_LOCKED, content.content?.geoLocationMap?.geoLocationLocked))
            listOfProperties.add(EventProperty(GEO_ENABLED, content.content?.geoLocationMap?.geoLocationEnabled))
            // Counts the description's hyper items. A missing message or item list gives null, not
            // 0, so null and empty can be told apart.
            listOfProperties.add(EventProperty(NUMBER_OF_DESCRIPTION_BLOCKS, content.content?.descriptionHyperMessage?.hyperItems?.size))

            return listOfProperties
        }

        /**
         * Counts the forum's contents and copies both geo flags. Any missing part yields a null
         * value for that entry.
         */
        fun getMemberForumViewProperties(memberForumDetail: MemberForumDetail): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(NUMBER_OF_ACTIVITIES, memberForumDetail.contents?.size))
            listOfProperties.add(EventProperty(GEO_LOCKED, memberForumDetail.geoLocationMap?.geoLocationLocked))
            listOfProperties.add(EventProperty(GEO_ENABLED, memberForumDetail.geoLocationMap?.geoLocationEnabled))

            return listOfProperties
        }

        /**
         * Uses the size of the notifications list inside the model, which is null when that list
         * is absent.
         */
        fun getNotificationsViewProperties(notifications: Notification): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(NUMBER_OF_NOTIFICATIONS, notifications.notifications?.size))

            return listOfProperties
        }

        /**
         * Carries the same two keys as getGalleryProperties, but takes its parameters in the
         * opposite order and lists the type entry first.
         */
        fun getGalleryViewProperties(galleryType: GalleryType, numberOfAttachments: Int): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(GALLERY_TYPE, galleryType.toString()))
            listOfProperties.add(EventProperty(NUMBER_OF_ATTACHMENTS, numberOfAttachments))

            return listOfProperties
        }

        /**
         * The URL is sent unchanged alongside the web view type name.
         */
        fun getWebViewEventProperties(url: String, webViewType: WebViewType): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(WEB_VIEW_TYPE, webViewType.toString()))
            listOfProperties.add(EventProperty(URL, url))

            return listOfProperties
        }

        /**
         * Sends the reward's title and redemption value as read from the model, without
         * conversion.
         */
        fun getRedeemedRewardProperties(reward: Reward): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(REWARD_NAME, reward.title))
            listOfProperties.add(EventProperty(REWARD_POINTS, reward.redemptionValue))

            return listOfProperties
        }

        fun getChangedCategoryProperties(categoryName: String, categoryPosition: Int): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(CATEGORY_NAME, categoryName))
            listOfProperties.add(EventProperty(CATEGORY_POSITION, categoryPosition))

            return listOfProperties
        }

        fun getCompletedProfileQuestionsProperties(progress: Int): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(PROFILE_QUESTIONS_PROGRESS, progress))

            return listOfProperties
        }

        /**
         * The comment itself may be null. In that case, or when it has no attachment list, the
         * attachment count entry is null.
         */
        fun getPostedCommentProperties(commentType: CommentType, comment: Comment?): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(COMMENT_TYPE, commentType.toString()))
            listOfProperties.add(EventProperty(NUMBER_OF_ATTACHMENTS, comment?.attachments?.size))

            return listOfProperties
        }

        fun getAttachmentsProperties(attachmentType: FileType, attachmentDestination: AttachmentDestination): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(ATTACHMENT_TYPE, attachmentType.toString()))
            listOfProperties.add(EventProperty(FILE_DESTINATION, attachmentDestination.toString()))

            return listOfProperties
        }

        /**
         * Uses the model's attachmentCount field directly instead of measuring a list.
         */
        fun getNewUserPostProperties(content: Content): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()

            listOfProperties.add(EventProperty(NUMBER_OF_ATTACHMENTS, content.attachmentCount))

            return listOfProperties
        }

        fun getLikeProperty(likeType: LikeType): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()

            listOfProperties.add(EventProperty(LIKE_TYPE, likeType.toString()))

            return listOfProperties
        }

        /**
         * Sends the rating kind as a string and the rating number as an Int, so both travel
         * together in one event.
         */
        fun getRatingProperties(ratingType: RatingType, ratingValue: Int): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()

            listOfProperties.add(EventProperty(RATING_TYPE, ratingType.toString()))
            listOfProperties.add(EventProperty(RATING_VALUE, ratingValue))
            return listOfProperties
        }

        fun getLoadedActivitiesProperties(activities: Int): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(NUMBER_OF_ACTIVITIES, activities))

            return listOfProperties
        }

        fun getLoadedCommentsProperties(comments: Int): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(NUMBER_OF_COMMENTS, comments))

            return listOfProperties
        }

        fun getRewardsProperties(rewards: Int): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(NUMBER_OF_REWARDS, rewards))

            return listOfProperties
        }

        /**
         * Same keys as getGalleryViewProperties, with the count entry placed first in the list.
         */
        fun getGalleryProperties(numberOfAttachments: Int, galleryType: GalleryType): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(NUMBER_OF_ATTACHMENTS, numberOfAttachments))
            listOfProperties.add(EventProperty(GALLERY_TYPE, galleryType.toString()))

            return listOfProperties
        }

        /**
         * Because toString() is called on a nullable receiver, a null block or file gives the
         * four-character string "null" rather than a null value. This differs from the other
         * factories, which pass null through.
         */
        fun getTappedDescriptionBlockProperties(block: DescriptionBlock?): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(DESCRIPTION_BLOCK_TYPE, block?.type.toString()))
            listOfProperties.add(EventProperty(DESCRIPTION_BLOCK_FILE_TYPE, block?.file?.type.toString()))

            return listOfProperties
        }

        /**
         * Produces only the activity type entry. It uses the same isMod mapping as
         * getLoadedActivityProperties.
         */
        fun getGeoUnlockedProperties(isMod: Boolean): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(ACTIVITY_TYPE, if (!isMod) "User_Activity" else "Mod_Activity"))

            return listOfProperties
        }

        /**
         * The sort name is caller-supplied text. The sort type is the enum's toString() result.
         */
        fun getChangedSortingProperties(sortName: String, sortingType: SortType): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(SORT_NAME, sortName))
            listOfProperties.add(EventProperty(SORT_TYPE, sortingType.toString()))

            return listOfProperties
        }

        /**
         * Takes the count as an argument, unlike getNotificationsViewProperties, which measures a
         * model list.
         */
        fun getLoadedNotificationsProperties(numberOfNotifications: Int): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(NUMBER_OF_NOTIFICATIONS, numberOfNotifications))

            return listOfProperties
        }

        /**
         * Reads the application id and the app_name string resource from FCApp. If
         * FCApp.application is null, the community name entry holds null.
         */
        fun getSuperProperties(): MutableList<EventProperty> {
            val listOfProperties: MutableList<EventProperty> = ArrayList()
            listOfProperties.add(EventProperty(PACKAGE_ID, FCApp.applicationId))
            listOfProperties.add(EventProperty(COMMUNITY_NAME, FCApp.application?.getString(R.string.app_name)))

            return listOfProperties
        }
    }

}
