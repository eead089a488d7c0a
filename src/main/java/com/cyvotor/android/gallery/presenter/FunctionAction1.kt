package com.cyvotor.android.gallery.presenter

import rx.functions.Action1

/**
 * Adapts a Kotlin function to an RxJava 1 Action1.
 */
internal class FunctionAction1(private val function: (Any?) -> Any?) : Action1<Any?> {
    /**
     * The function's result is discarded, because Action1 returns nothing.
     */
    override fun call(value: Any?) {
        function(value)
    }
}
