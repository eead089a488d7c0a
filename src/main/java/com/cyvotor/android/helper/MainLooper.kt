package com.cyvotor.android.helper

import android.os.Handler
import android.os.Looper

class MainLooper {
    companion object {
        private val handler = Handler(Looper.getMainLooper())

        /**
         * Runs at once when called on the main thread, otherwise posts to it.
         */
        fun runOnMainThread(runnable: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run()
            } else {
                handler.post(runnable)
            }
        }
    }
}
