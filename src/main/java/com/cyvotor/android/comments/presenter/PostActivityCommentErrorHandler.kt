package com.cyvotor.android.comments.presenter

import rx.functions.Action1

/**
 * Error action of the upload steps that follow a posted activity comment.
 */
internal class PostActivityCommentErrorHandler : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
