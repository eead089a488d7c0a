/*
 * Event carrying one comment; GalleryActivity hands it to CommentsPresenter.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.Comment

class EditCommentEvent(val comment: Comment)
