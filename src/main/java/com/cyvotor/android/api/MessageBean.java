package com.cyvotor.android.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One message of the message center. avatar and fileUrl are paths relative to the API host;
 * fileUrl is an empty string when the message has no attachment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBean {

    private String subject;
    private Long postDate;
    private String avatar;
    private String username;
    private String message;
    private String fileUrl;
    private String fileType;

    public String getSubject() {
        return subject;
    }

    /**
     * Epoch milliseconds.
     */
    public Long getPostDate() {
        return postDate;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileType() {
        return fileType;
    }
}
