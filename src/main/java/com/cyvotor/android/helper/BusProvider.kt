package com.cyvotor.android.helper

import com.squareup.otto.Bus

/**
 * <p class="note"><b>Note:</b> class uses the otto library to send custom events and listeners around the app</p>
 */
class BusProvider {

    companion object {
        private var TAG: String? = BusProvider::class.java.simpleName

        /**
         * Otto's default Bus enforces the main thread, so register, unregister and post are handed
         * to MainLooper.runOnMainThread.
         */
        private val instance: Bus = Bus()
        /**
         * <p class="note"><strong>Note:</strong>Access hidden variable needed to keep track of all the objects registered</p>
         */
        private val registeredObjects: ArrayList<Any> = ArrayList()

        /**
         * <p class="note"><strong>Note:</strong>Get otto Bus instance</p>
         *
         * @return The bus instance.
         */
        fun getInstance(): Bus {
            return instance
        }
        fun register(obj: Any) {
            // An object already tracked is skipped. It is added to the list only after the bus
            // accepts it.
            if (!registeredObjects.contains(obj)) {
                MainLooper.runOnMainThread(Runnable {
                    try {
                        instance.register(obj)
                        registeredObjects.add(obj)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })

            }
        }
        fun unregister(obj: Any) {
            if (registeredObjects.contains(obj)) {
                MainLooper.runOnMainThread(Runnable {
                    try {
                        // Otto's unregister throws IllegalArgumentException for an object it
                        // doesn't hold. That is caught here.
                        instance.unregister(obj)
                        registeredObjects.remove(obj)
                    }catch (ex: IllegalArgumentException){
                        ex.printStackTrace()
                    }
                })
            }
        }
        fun post(event : Any) {
            Logger.i(TAG, String.format("Posting even: %s" , event.toString()))
            MainLooper.runOnMainThread(Runnable {
                try {
                    instance.post(event)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        }
    }
}
