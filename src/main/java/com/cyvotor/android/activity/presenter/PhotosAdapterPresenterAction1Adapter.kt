/*
 * Forwards each Action1 call to the wrapped lambda, letting Kotlin functions serve as RxJava
 * callbacks.
 */
package com.cyvotor.android.activity.presenter

import rx.functions.Action1

internal class PhotosAdapterPresenterAction1Adapter(private val function : (Any?) -> Unit) : Action1<Any?> {
    override fun call(value : Any?) : Unit = function(value)
}
