/*
 * Adapts a lambda taking Any? to RxJava's Action1 by forwarding every call value.
 */
package com.cyvotor.android.activity.presenter

import rx.functions.Action1

internal class NewPostActivityPresenterAction1Adapter(private val function : (Any?) -> Unit) : Action1<Any?> {
    override fun call(value : Any?) : Unit = function(value)
}
