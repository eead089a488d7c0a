/*
 * Bundles the presenter, the posted comment and both file lists for the upload steps after an
 * activity comment. Each value sits in a mutable Ref.ObjectRef, so any step holding this object
 * can replace it.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.model.Comment
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * State shared by the upload steps that follow a posted activity comment.
 */
internal class PostActivityCommentStep(val presenter: CommentsPresenter, comment: Comment?, files: ArrayList<File>,
                           nonVideoFiles: ArrayList<File>) {
    val comment = Ref.ObjectRef<Comment?>()
    val files = Ref.ObjectRef<ArrayList<File>>()
    val nonVideoFiles = Ref.ObjectRef<ArrayList<File>>()

    init {
        this.comment.element = comment
        this.files.element = files
        this.nonVideoFiles.element = nonVideoFiles
    }
}
