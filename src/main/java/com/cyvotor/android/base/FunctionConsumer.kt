/*
 * Adapts a Kotlin function into an RxJava Consumer, discarding whatever the function returns.
 */
package com.cyvotor.android.base

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T>(private val function: (T) -> Any) : Consumer<T> {

  override fun accept(t: T) {
    function(t)
  }

}
