/*
 * Event carrying one flag saying whether a photo upload is running.
 */
package com.cyvotor.android.events

class UploadedPhotoInActivityEvent(val isUploading: Boolean)
