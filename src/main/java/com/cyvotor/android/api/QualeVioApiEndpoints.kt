/*
 * Declares the HTTP interface that a Retrofit client turns into calls against the app's server,
 * with one method per route. Route strings are compile-time constants in the companion object, and
 * the method annotations refer to them, so changing a constant changes every method that uses it.
 * Requests use three encodings: query and path values for GET requests, form-encoded fields for
 * small writes, and multipart bodies where files travel with text parts. Every call returns an Rx
 * Observable. All but three wrap the payload in ApiResponse; the video-prepare call and the two
 * upload calls parse the body into their own types.
 */
package com.cyvotor.android.api

import com.cyvotor.android.api.model.AccountSettingsBean
import com.cyvotor.android.api.model.Alert
import com.cyvotor.android.api.model.AnnouncementsBean
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.AttachmentApiResponse
import com.cyvotor.android.api.model.AttachmentsApiResponse
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.api.model.AvailableRewardsBean
import com.cyvotor.android.api.model.CategoryDetail
import com.cyvotor.android.api.model.CatogoriesListBean
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.CommentPost
import com.cyvotor.android.api.model.CommentWrapper
import com.cyvotor.android.api.model.CommentsListBean
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentBean
import com.cyvotor.android.api.model.GeoLocationCheckIn
import com.cyvotor.android.api.model.HomeDataBean
import com.cyvotor.android.api.model.Login
import com.cyvotor.android.api.model.MemberForumDetail
import com.cyvotor.android.api.model.PostLogin
import com.cyvotor.android.api.model.PreLogin
import com.cyvotor.android.api.model.PrepareVideoUpload
import com.cyvotor.android.api.model.ProfileQuestionAnswersBean
import com.cyvotor.android.api.model.RatingCount
import com.cyvotor.android.api.model.RedeemedRewardsBean
import com.cyvotor.android.api.model.RewardUserInfo
import com.cyvotor.android.api.model.SurveysApiResponse
import com.cyvotor.android.api.model.TopicDetailsBean
import com.cyvotor.android.api.model.TopicsListBean
import com.cyvotor.android.api.model.UploadApiResponse
import com.cyvotor.android.api.model.UserContentModule

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import rx.Observable

/**
 * Retrofit builds the implementation from annotations. Each method needs exactly one HTTP-method
 * annotation, and each parameter needs exactly one parameter annotation. Otherwise Retrofit throws
 * when it builds that method.
 */
interface QualeVioApiEndpoints {

    companion object {
        const val LOGIN = "/api/login"
        const val LOGOUT = "/api/logout"
        const val PRE_LOGIN = "/api/preLoginSettings"
        const val POST_LOGIN = "/api/postLoginSettings"
        const val PREPARE_VIDEO_UPLOAD = "/api/prepareVideoUpload"
        const val FINALIZE_VIDEO_UPLOAD = "/api/finalizeVideoUpload"
        const val ALERT = "/api/alert"
        const val HOME_ALL = "/api/home"
        const val GET_ACTIVITY_ATTACHMENT = "/api/contentAttachment/{attachmentId}"
        const val GET_ACTIVITY_COMMENT = "/api/contentComment/{commentId}"
        const val POST_ACTIVITY_COMMENT = "/api/contentComment/post"
        const val REPLY_ACTIVITY_COMMENT = "/api/contentComment/reply"
        const val EDIT_ACTIVITY_COMMENT = "/api/contentComment/edit"
        const val DELETE_ACTIVITY_COMMENT = "/api/contentComment/delete"
        const val FLAG_ACTIVITY_COMMENT = "/api/contentComment/flag"
        const val LIKE_ACTIVITY_COMMENT = "/api/contentComment/like"
        const val RATE_ATTACHMENT = "/api/contentAttachment/rate"
        const val GET_ACTIVITY_ATTACHMENTS = "/api/contentAttachments/{contentId}"
        /**
         * This route has no leading slash, unlike the others, so it is joined to the base URL's
         * own path rather than to the host root. With a base URL whose path is "/", both forms
         * resolve to the same address.
         */
        const val POST_ACTIVITY_ATTACHMENT = "api/content/postAttachments"
        const val GET_ATTACHMENT_COMMENTS = "/api/contentAttachmentComments/{attachmentId}"
        const val POST_ATTACHMENT_COMMENT = "/api/contentAttachmentComment/post"
        const val EDIT_ATTACHMENT_COMMENT = "/api/contentAttachmentComment/edit"
        const val LIKE_ATTACHMENT_COMMENT = "/api/contentAttachmentComment/like"
        const val FLAG_ATTACHMENT_COMMENT = "/api/contentAttachmentComment/flag"
        const val DELETE_ATTACHMENT_COMMENT = "/api/contentAttachmentComment/delete"
        const val GET_ANNOUNCEMENT = "/api/announcements"
        const val GET_ACTIVITY = "/api/content/{contentId}"
        const val GET_ACTIVITY_COMMENTS = "/api/contentComments/{contentId}"
        const val POST_ACTIVITY_LIKE = "/api/content/like"
        const val RATE_ACTIVITY = "/api/content/rate"
        const val POST_ACTIVITY_FLAG_CONTENT = "/api/content/flag"
        const val POST_USER_CONTENT = "/api/userContent/post"
        const val GET_TOPIC = "/api/topics"
        const val GET_TOPIC_DETAIL = "/api/topic/{topicId}"
        const val GET_ACTIVITY_SURVEYS = "/api/contentSurveys/{contentId}"
        const val LIKE_ACTIVITY_ATTACHMENT = "/api/contentAttachment/like"
        const val FLAG_ACTIVITY_ATTACHMENT = "/api/contentAttachment/flag"
        const val GET_CATEGORIES = "/api/contentCategories"
        const val GET_CATEGORY = "/api/contentCategory/{categoryId}"
        const val GET_MEMBER_FORUM = "/api/userContentModule/{contentId}"
        const val SAVE_USER_ACCOUNT = "/api/saveUserAccount"
        const val GET_USER_ACCOUNT = "/api/getUserAccount"
        const val RESET_PASSWORD = "/api/changePassword"
        const val GET_REWARDS = "/api/rewardsCatalog"
        const val GET_REWARD_USER_INFO = "/api/getRewardUserInfo"
        const val SAVE_REWARD_USER_INFO = "/api/saveRewardUserInfo"
        /**
         * REDEEM_REWARD and GET_REDEEMED_REWARD hold the same template, so either constant yields
         * the same request path.
         */
        const val REDEEM_REWARD = "/api/redeemReward/{rewardId}"
        const val GET_REDEEMED_REWARD = "/api/redeemReward/{rewardId}"
        const val GET_REWARD_HISTORY = "/api/userRewardsHistory"
        /**
         * Both checkIn overloads share GEO_CHECKIN, and both upload methods below share
         * UPLOAD_FILE.
         */
        const val GEO_CHECKIN = "/api/location/checkin"
        const val UPLOAD_AVATAR = "/api/uploadAvatar"
        const val FORGOT_PASSWORD = "/api/resetPassword"
        const val GET_PROFILE_QUESTION_ANSWERS = "/api/getProfileQuestions"
        const val UPLOAD_FILE = "/api/uploadFile"
    }

    /**
     * Sends the credentials as a percent-encoded form body such as name=a&password=b. The Login
     * payload comes back inside ApiResponse.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.LOGIN)
    fun login(@Field("name") name: String, @Field("password") password: String): Observable<ApiResponse<Login>>

    /**
     * Has no parameters, but Retrofit still gives this POST an empty request body.
     */
    @POST(QualeVioApiEndpoints.LOGOUT)
    fun logout(): Observable<ApiResponse<Any>>

    @GET(QualeVioApiEndpoints.PRE_LOGIN)
    fun preLogin(): Observable<ApiResponse<PreLogin>>

    /**
     * Screen dimensions go as query values, so 1080 and 1920 give
     * ?screenWidth=1080&screenHeight=1920.
     */
    @GET(QualeVioApiEndpoints.POST_LOGIN)
    fun postLogin(@Query("screenWidth") screenWidth: Int, @Query("screenHeight") screenHeight: Int): Observable<ApiResponse<PostLogin>>

    @GET(QualeVioApiEndpoints.ALERT)
    fun getAlerts(): Observable<ApiResponse<Alert>>

    /**
     * Paging is by offset and count: offset 20 with count 10 gives /api/home?offset=20&count=10
     * followed by the sortBy value, in parameter order.
     */
    @GET(QualeVioApiEndpoints.HOME_ALL)
    fun getHomeContent(@Query("offset") offset: Int, @Query("count") count: Int, @Query("sortBy") sortBy: String): Observable<ApiResponse<HomeDataBean>>

    @GET(QualeVioApiEndpoints.GET_ACTIVITY)
    fun getContent(@Path("contentId") contentId: String): Observable<ApiResponse<ContentBean>>

    @GET(QualeVioApiEndpoints.GET_ACTIVITY_COMMENTS)
    fun getContentComments(@Path("contentId") contentId: String, @Query("sortBy") sortBy: String): Observable<ApiResponse<CommentsListBean>>

    @GET(QualeVioApiEndpoints.GET_ACTIVITY_COMMENT)
    fun getContentComment(@Path("commentId") commentId: String): Observable<ApiResponse<CommentWrapper>>

    /**
     * Each RequestBody becomes a part under its given name. The file list adds one part per
     * element in order, and an empty list adds none. Only one title and description pair, suffixed
     * 1, can be sent. The caller sets attachmentsCount as its own part, and nothing here keeps it
     * equal to the list size.
     */
    @Multipart
    @POST(QualeVioApiEndpoints.POST_ACTIVITY_COMMENT)
    fun postComment(@Part(value = "contentId") contentId: RequestBody,
                    @Part(value = "message") message: RequestBody,
                    @Part(value = "attachmentsCount") attachmentsCount: RequestBody,
                    @Part(value = "title1") title: RequestBody,
                    @Part(value = "description1") description: RequestBody,
                    @Part file: ArrayList<MultipartBody.Part>): Observable<ApiResponse<CommentPost>>

    /**
     * Sends the same parts as postComment, plus a parentCommentId part placed after contentId.
     */
    @Multipart
    @POST(QualeVioApiEndpoints.REPLY_ACTIVITY_COMMENT)
    fun replyComment(@Part(value = "contentId") contentId: RequestBody,
                     @Part(value = "parentCommentId") parentCommentId: RequestBody,
                     @Part(value = "message") message: RequestBody,
                     @Part(value = "attachmentsCount") attachmentsCount: RequestBody,
                     @Part(value = "title1") title: RequestBody,
                     @Part(value = "description1") description: RequestBody,
                     @Part file: ArrayList<MultipartBody.Part>): Observable<ApiResponse<CommentPost>>

    /**
     * Editing is form-encoded and carries no files. It sends only the new message text with the
     * contentId and commentId that identify the comment.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.EDIT_ACTIVITY_COMMENT)
    fun editComment(@Field("contentId") contentId: String, @Field("commentId") commentId: String, @Field("message") message: String): Observable<ApiResponse<CommentPost>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.DELETE_ACTIVITY_COMMENT)
    fun deleteComment(@Field("contentId") contentId: String, @Field("commentId") commentId: String): Observable<ApiResponse<Any>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.FLAG_ACTIVITY_COMMENT)
    fun flagContentComment(@Field("contentId") contentId: String, @Field("commentId") commentId: String, @Field("reason") reason: String?): Observable<ApiResponse<Any>>

    /**
     * The Kotlin parameter is activityId, but it goes out under the form name contentId. The
     * server sees only the annotation's name.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.LIKE_ACTIVITY_COMMENT)
    fun likeContentComment(@Field("contentId") activityId: String, @Field("commentId") commentId: String): Observable<ApiResponse<Comment>>

    @GET(QualeVioApiEndpoints.GET_ACTIVITY_ATTACHMENTS)
    fun getActivityAttachments(@Path("contentId") contentId: String): Observable<ApiResponse<AttachmentsApiResponse>>

    @GET(QualeVioApiEndpoints.GET_ACTIVITY_ATTACHMENT)
    fun getActivityAttachment(@Path("attachmentId") attachmentId: String): Observable<ApiResponse<AttachmentApiResponse>>

    /**
     * Mixes encodings: contentId, attachmentsCount, title and description go in the query string,
     * while only the file travels in the multipart body. Those four values are therefore
     * URL-encoded and visible in the request URL. A MultipartBody.Part takes no name here because
     * the part carries its own headers.
     */
    @Multipart
    @POST(QualeVioApiEndpoints.POST_ACTIVITY_ATTACHMENT)
    fun postContentAttachment(@Query("contentId") contentId: String,
                                                                @Query("attachmentsCount") attachmentsCount: Int,
                                                                @Query("title1") title: String,
                                                                @Query("description1") description: String,
                                                                @Part file: MultipartBody.Part): Observable<ApiResponse<AttachmentsApiResponse>>

    @GET(QualeVioApiEndpoints.GET_ATTACHMENT_COMMENTS)
    fun getContentAttachmentComments(@Path("attachmentId") attachmentId: String): Observable<ApiResponse<CommentsListBean>>

    /**
     * Has the same multipart shape as postComment, with an extra attachmentId part after
     * contentId.
     */
    @Multipart
    @POST(QualeVioApiEndpoints.POST_ATTACHMENT_COMMENT)
    fun postAttachmentComment(@Part(value = "contentId") contentId: RequestBody,
                              @Part(value = "attachmentId") attachmentId: RequestBody,
                              @Part(value = "message") message: RequestBody,
                              @Part(value = "attachmentsCount") attachmentsCount: RequestBody,
                              @Part(value = "title1") title: RequestBody,
                              @Part(value = "description1") description: RequestBody,
                              @Part file: ArrayList<MultipartBody.Part>): Observable<ApiResponse<CommentPost>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.EDIT_ATTACHMENT_COMMENT)
    fun editContentAttachmentComment(@Field("contentId") contentId: String, @Field("attachmentId") attachmentId: String, @Field("commentId") commentId: String, @Field("message") message: String): Observable<ApiResponse<CommentPost>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.LIKE_ATTACHMENT_COMMENT)
    fun likeContentAttachmentComments(@Field("contentId") contentId: String, @Field("attachmentId") attachmentId: String, @Field("commentId") commentId: String): Observable<ApiResponse<Comment>>

    /**
     * Field order differs from flagContentAttachment because commentId comes before attachmentId.
     * Both are strings, so positional callers must follow this order or the two ids are silently
     * swapped.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.FLAG_ATTACHMENT_COMMENT)
    fun flagContentAttachmentComment(@Field("contentId") contentId: String, @Field("commentId") commentId: String, @Field("attachmentId") attachmentId: String?, @Field("reason") reason: String?): Observable<ApiResponse<Any>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.DELETE_ATTACHMENT_COMMENT)
    fun deleteContentAttachmentComment(@Field("contentId") contentId: String, @Field("commentId") commentId: String, @Field("attachmentId") attachmentId: String): Observable<ApiResponse<Any>>

    @GET(QualeVioApiEndpoints.GET_ANNOUNCEMENT)
    fun getAnnouncements(): Observable<ApiResponse<AnnouncementsBean>>

    /**
     * The Int score is sent as decimal text, so 4 becomes score=4. The response carries a
     * RatingCount.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.RATE_ATTACHMENT)
    fun rateAttachment(@Field("attachmentId") attachmentId: String, @Field("score") score: Int): Observable<ApiResponse<RatingCount>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.POST_ACTIVITY_LIKE)
    fun likeContent(@Field("contentId") contentId: String): Observable<ApiResponse<Content>>

    /**
     * Sends activityId under the field name contentId, as likeContentComment does.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.RATE_ACTIVITY)
    fun rateActivity(@Field("contentId") activityId: String, @Field("score") score: Int): Observable<ApiResponse<RatingCount>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.POST_ACTIVITY_FLAG_CONTENT)
    fun flagContent(@Field("contentId") contentId: String, @Field("reason") reason: String?): Observable<ApiResponse<Any>>

    /**
     * Parts are named by their annotations, so the Kotlin parameter message is sent as the
     * description part. Files follow as one part per list element.
     */
    @Multipart
    @POST(QualeVioApiEndpoints.POST_USER_CONTENT)
    fun postUserContent(@Part(value = "moduleId") moduleId: RequestBody,
                        @Part(value = "title") title: RequestBody,
                        @Part(value = "description") message: RequestBody,
                        @Part(value = "widgetBlurb") widgetBlurb: RequestBody,
                        @Part(value = "attachmentsCount") attachmentsCount: RequestBody,
                        @Part file: ArrayList<MultipartBody.Part>): Observable<ApiResponse<UserContentModule>>

    @GET(QualeVioApiEndpoints.GET_TOPIC)
    fun getTopics(@Query("offset") offset: Int, @Query("count") count: Int): Observable<ApiResponse<TopicsListBean>>

    /**
     * Combines a path segment with paging query values. For example, topicId "7", offset 0 and
     * count 20 give /api/topic/7?offset=0&count=20, then sortBy. getContentCategory and
     * getMemberForumContent follow the same pattern.
     */
    @GET(QualeVioApiEndpoints.GET_TOPIC_DETAIL)
    fun getTopic(@Path("topicId") topicId: String, @Query("offset") offset: Int, @Query("count") count: Int, @Query("sortBy") sortBy: String): Observable<ApiResponse<TopicDetailsBean>>

    @GET(QualeVioApiEndpoints.GET_ACTIVITY_SURVEYS)
    fun getActivitySurveys(@Path("contentId") contentId: String): Observable<ApiResponse<SurveysApiResponse>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.LIKE_ACTIVITY_ATTACHMENT)
    fun likeContentAttachment(@Field("contentId") contentId: String, @Field("attachmentId") attachmentId: String): Observable<ApiResponse<Attachment>>

    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.FLAG_ACTIVITY_ATTACHMENT)
    fun flagContentAttachment(@Field("contentId") contentId: String, @Field("attachmentId") attachmentId: String?, @Field("reason") reason: String?): Observable<ApiResponse<Any>>

    /**
     * Takes a count but no offset, unlike the other listing calls.
     */
    @GET(QualeVioApiEndpoints.GET_CATEGORIES)
    fun getContentCategories(@Query("count") count: Int): Observable<ApiResponse<CatogoriesListBean>>

    @GET(QualeVioApiEndpoints.GET_CATEGORY)
    fun getContentCategory(@Path("categoryId") categoryId: String, @Query("offset") offset: Int, @Query("count") count: Int, @Query("sortBy") sortBy: String): Observable<ApiResponse<CategoryDetail>>

    @GET(QualeVioApiEndpoints.GET_MEMBER_FORUM)
    fun getMemberForumContent(@Path("contentId") contentId: String, @Query("offset") offset: Int, @Query("count") count: Int, @Query("sortBy") sortBy: String): Observable<ApiResponse<MemberForumDetail>>

    @GET(QualeVioApiEndpoints.GET_REWARDS)
    fun getRewards(): Observable<ApiResponse<AvailableRewardsBean>>

    @GET(QualeVioApiEndpoints.GET_REWARD_USER_INFO)
    fun getRewardUserInfo(): Observable<ApiResponse<RewardUserInfo>>

    /**
     * Every field may be null, and null fields are dropped from the form, so a caller can send a
     * partial record. Which fields the server requires is not checked here.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.SAVE_REWARD_USER_INFO)
    fun saveRewardUserInfo(@Field("email") email: String?, @Field("firstName") firstName: String?,
                           @Field("lastName") lastName: String?, @Field("addressLine1") addressLine1: String?,
                           @Field("addressLine2") addressLine2: String?, @Field("city") city: String?,
                           @Field("state") state: String?, @Field("zip") zip: String?): Observable<ApiResponse<RewardUserInfo>>

    /**
     * Is a GET on the same template as getRedeemedReward, so for a given rewardId both calls
     * produce identical requests.
     */
    @GET(QualeVioApiEndpoints.REDEEM_REWARD)
    fun redeemReward(@Path("rewardId") rewardId: String): Observable<ApiResponse<RedeemedRewardsBean>>

    @GET(QualeVioApiEndpoints.GET_REDEEMED_REWARD)
    fun getRedeemedReward(@Path("rewardId") rewardId: String): Observable<ApiResponse<RedeemedRewardsBean>>

    @GET(QualeVioApiEndpoints.GET_REWARD_HISTORY)
    fun getRewardHistory(): Observable<ApiResponse<RedeemedRewardsBean>>

    @GET(QualeVioApiEndpoints.GET_USER_ACCOUNT)
    fun getUserAccount(): Observable<ApiResponse<AccountSettingsBean>>

    /**
     * Each map entry becomes one form field, so callers choose which account settings to send.
     * Entries go out in the map's iteration order.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.SAVE_USER_ACCOUNT)
    fun saveUserAccount(@FieldMap map: Map<String, String>): Observable<ApiResponse<AccountSettingsBean>>

    /**
     * The new password is sent twice, as password and confirmPassword. This declaration does not
     * compare them.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.RESET_PASSWORD)
    fun resetPassword(@Field("oldPassword") oldPassword: String, @Field("password") password: String, @Field("confirmPassword") confirmPassword: String): Observable<ApiResponse<Any>>

    /**
     * Numbers are converted with toString, so 40.5 is sent as latitude=40.5. This overload sends
     * no reference fields.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.GEO_CHECKIN)
    fun checkIn(@Field("latitude") latitude: Double, @Field("longitude") longitude: Double, @Field("type") type: String): Observable<ApiResponse<GeoLocationCheckIn>>

    /**
     * Uses the same route as the overload above and adds refid and reftype. Both may be null and
     * are left out of the form when null. A call with both null therefore sends the same fields as
     * the shorter overload.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.GEO_CHECKIN)
    fun checkIn(@Field("latitude") latitude: Double, @Field("longitude") longitude: Double, @Field("refid") refId: String?, @Field("type") type: String, @Field("reftype") reftype: String?): Observable<ApiResponse<GeoLocationCheckIn>>

    /**
     * The caller must build the part with its own form-data name and filename, since no name is
     * given here. The server answers with an Author.
     */
    @Multipart
    @POST(QualeVioApiEndpoints.UPLOAD_AVATAR)
    fun uploadAvatarImage(@Part file: MultipartBody.Part): Observable<ApiResponse<Author>>

    /**
     * The parameter is called email but is sent under the field name "name", the same field login
     * uses.
     */
    @FormUrlEncoded
    @POST(QualeVioApiEndpoints.FORGOT_PASSWORD)
    fun forgotPassword(@Field("name") email: String): Observable<ApiResponse<Any>>

    @GET(QualeVioApiEndpoints.GET_PROFILE_QUESTION_ANSWERS)
    fun getProfileQuestions(): Observable<ApiResponse<ProfileQuestionAnswersBean>>

    @POST
    fun saveProfileQuestions(@Url customParams: String): Observable<ApiResponse<Any>>

    /**
     * The body is parsed straight into PrepareVideoUpload without the ApiResponse wrapper, so
     * callers read its fields directly. The Long totalBytes is sent as decimal text.
     */
    @POST(QualeVioApiEndpoints.PREPARE_VIDEO_UPLOAD)
    @FormUrlEncoded
    fun prepareVideoUpload(@Field("fileClass") fileClass: String,
                           @Field("referenceId") referenceId: String,
                           @Field("originalName") originalName: String,
                           @Field("totalBytes") totalBytes: Long): Observable<PrepareVideoUpload>

    /**
     * uploadSucceeded is sent as the text true or false, so the caller reports either outcome for
     * uploadedFileId through the same call.
     */
    @POST(QualeVioApiEndpoints.FINALIZE_VIDEO_UPLOAD)
    @FormUrlEncoded
    fun finalizeVideoUpload(@Field("uploadedFileId") uploadedFileId: String,
                            @Field("uploadSucceeded") uploadSucceeded: Boolean): Observable<ApiResponse<Any>>

    /**
     * The two text values are RequestBody parts named fileClass and referenceId, and the file part
     * brings its own name. The result is parsed as UploadApiResponse without the ApiResponse
     * wrapper.
     */
    @Multipart
    @POST(QualeVioApiEndpoints.UPLOAD_FILE)
    fun uploadFile(
        @Part("fileClass") fileClass: RequestBody,
        @Part("referenceId") referenceId: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<UploadApiResponse>

    /**
     * Has the same route, parts and return type as uploadFile, so it issues an identical request.
     */
    @Multipart
    @POST(QualeVioApiEndpoints.UPLOAD_FILE)
    fun uploadFile2(
        @Part("fileClass") fileClass: RequestBody,
        @Part("referenceId") referenceId: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<UploadApiResponse>
}
