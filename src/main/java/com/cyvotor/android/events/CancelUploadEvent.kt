/*
 * Event whose isCancelled flag says whether an upload was cancelled.
 */
package com.cyvotor.android.events

class CancelUploadEvent(cancel: Boolean) {
    val isCancelled = cancel
}
