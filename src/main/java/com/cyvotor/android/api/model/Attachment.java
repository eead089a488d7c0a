/*
 * Describes one file attached to a content: its type, URLs, processing status, voting and flagging
 * state, and two in-memory subscriptions. Only fileUrl, the dummy flag and the two subscriptions
 * have setters, so every other field keeps the value it was filled with.
 */
package com.cyvotor.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import rx.Subscription;

/**
 * A Java class so Kotlin can use both the property form (attachment.fileUrl) and the getter form
 * (attachment.getFileUrl()). Gson fills the fields by name. The two subscriptions are transient,
 * so neither Gson nor Java serialization writes them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment implements Serializable {

    private int id;
    private String contentId;
    private FileType type;
    private String fileUrl;
    private String thumbnailUrl;
    private FileStatus fileStatus;
    /**
     * The only boolean field with a setter, setDummyAttachment, and its getter is
     * isDummyAttachment.
     */
    private boolean isDummyAttachment;
    private boolean isLiked;
    private int likeCount;
    /**
     * RATING or LIKE, and null when the server sends no value for it.
     */
    private ContentVotingType attachmentVotingType;
    private boolean isRated;
    /**
     * Zero when absent, as for every int field here; each boolean field is false when absent.
     */
    private int ratedScore;
    private boolean commentingEnabled;
    private boolean isFlagged;
    private boolean flaggingEnabled;
    private String title;

    /**
     * Because they are transient, an Attachment read back by Gson or by Java deserialization
     * starts with both subscriptions null.
     */
    private transient Subscription commentSubscription;
    private transient Subscription attachmentSubscription;

    public int getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public FileType getType() {
        return type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * The only setter among the server-filled fields apart from the dummy flag.
     */
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    public boolean isDummyAttachment() {
        return isDummyAttachment;
    }

    public void setDummyAttachment(boolean dummyAttachment) {
        isDummyAttachment = dummyAttachment;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public ContentVotingType getAttachmentVotingType() {
        return attachmentVotingType;
    }

    public boolean isRated() {
        return isRated;
    }

    public int getRatedScore() {
        return ratedScore;
    }

    public boolean getCommentingEnabled() {
        return commentingEnabled;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public boolean getFlaggingEnabled() {
        return flaggingEnabled;
    }

    public String getTitle() {
        return title;
    }

    public Subscription getCommentSubscription() {
        return commentSubscription;
    }

    public void setCommentSubscription(Subscription commentSubscription) {
        this.commentSubscription = commentSubscription;
    }

    public Subscription getAttachmentSubscription() {
        return attachmentSubscription;
    }

    public void setAttachmentSubscription(Subscription attachmentSubscription) {
        this.attachmentSubscription = attachmentSubscription;
    }
}
