package com.cyvotor.android.comments.presenter

import rx.functions.Action1

/**
 * Error action of the upload steps that follow a posted reply.
 */
internal class ReplyCommentErrorHandler : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
