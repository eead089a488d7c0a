/*
 * Wraps a Kotlin lambda taking Any? as an RxJava Action1 that forwards each call.
 */
package com.cyvotor.android.activity.presenter

import rx.functions.Action1

internal class MemberForumPresenterAction1Adapter(private val function : (Any?) -> Unit) : Action1<Any?> {
    override fun call(value : Any?) : Unit = function(value)
}
