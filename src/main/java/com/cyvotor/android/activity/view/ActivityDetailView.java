/*
 * Declares what the activity detail presenter can ask of its screen. It can set texts, images and
 * colors, toggle whether sections are shown or enabled, and hand over loaded surveys, attachments
 * and description blocks. Several geo-unlock and theme-color members share names and roles with
 * MemberForumView.
 */
package com.cyvotor.android.activity.view;

import android.text.Spanned;

import com.cyvotor.android.api.model.Attachment;
import com.cyvotor.android.api.model.DescriptionBlock;
import com.cyvotor.android.api.model.Survey;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.view.RatingView;

import java.util.ArrayList;

/**
 * The activity detail screen. Java, so the presenter can read {@code ratingBar} as a property while
 * the activity overrides {@code getRatingBar()}.
 */
public interface ActivityDetailView extends BaseView {

    void setThumbnailImage(String imageUri);

    void setTitle(String title);

    void setSubTitle(String subTitle);

    void setDescription(Spanned description);

    void setShowDescriptionText(boolean show);

    void onActivitySurveysLoaded(ArrayList<Survey> surveys);

    void setShowSurveyTitle(boolean show);

    void setShowLoading(boolean show);

    void setShowContent(boolean show);

    /**
     * Takes the same three values, in the same order, as PhotosAdapter.setAttachments.
     */
    void onAttachmentsLoaded(boolean isAttachedContentEnabled, boolean isModContent, ArrayList<Attachment> attachments);

    void setShowPhotosGridView(boolean show);

    void setShowPhotosTitle(boolean show);

    void setCommentsButtonTitle(String title);

    void setShowCommentsButton(boolean show);

    /**
     * Pairs with ActivitySurveysAdapter.clearData, whose setData appends rather than replaces.
     */
    void clearSurveys();

    void setShowUnlockGeoContentButton(boolean show);

    void setShowCannotGeoLockContent(boolean show);

    /**
     * Reports a finished rating, while setRatingValue only sets the value shown.
     */
    void onRatingComplete(int rating);

    void setShowRating(boolean show);

    void setRatingValue(int rating);

    void onDescriptionBlocksLoaded(ArrayList<DescriptionBlock> descriptionBlocks);

    void onActivityLiked(boolean isLiked);

    void setShowLikeButton(boolean show);

    void setCommentsButtonBackgroundColor(int color);

    void setShowGeoUnLockedMessageLayout(boolean show);

    void setGeoUnlockedText(String text);

    void setShowDescriptionBlocks(boolean show);

    RatingView getRatingBar();

    void scrollToTop();

    void setEnableRating(boolean enable);

    void setGeoUnlockButtonBackgroundColor(int color);

    /**
     * Returns the attachments currently held by the screen.
     */
    ArrayList<Attachment> getAttachments();

    void setFlagButtonResource(int resource);

    void setEnableFlagButton(boolean enable);

    void setShowFlagButton(boolean show);

    void setShowSurveys(boolean show);
}
