package com.cyvotor.android.comments.presenter

import rx.functions.Action1

// Adapts a Kotlin function to an RxJava Action1.
internal class FunctionAction1(private val function: (Any?) -> Any) : Action1<Any?> {

    /**
     * The function's return value is discarded, as Action1 returns nothing.
     */
    override fun call(value: Any?) { function(value)
    }
}
