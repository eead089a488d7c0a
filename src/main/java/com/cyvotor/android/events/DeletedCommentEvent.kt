/*
 * Event carrying a deleted comment's id, forwarded by GalleryActivity to GalleryPresenter.
 */
package com.cyvotor.android.events

class DeletedCommentEvent(val id: String)
