/*
 * Runs a block only when the receiver is non-null, or non-empty.
 */
package com.cyvotor.android.helper

fun Any?.notNull(f: () -> Unit) {
    if (this != null) {
        f()
    }
}

infix fun String?.notNullOrEmpty(f: () -> Unit) {
    if (this != null && this.isNotEmpty()) {
        f()
    }
}
