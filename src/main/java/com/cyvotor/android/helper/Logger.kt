package com.cyvotor.android.helper

import android.util.Log

/**
 * Thin wrapper over android.util.Log. Java callers reach it through Logger.Companion.
 */
class Logger {
    companion object {

        fun i(tag: String?, msg: String?) {
            Log.i(tag, msg ?: "null")
        }

        fun e(tag: String?, msg: String?) {
            Log.e(tag, msg ?: "null")
        }
    }
}
