/*
 * Event carrying total file count, current index and progress value.
 */
package com.cyvotor.android.events

class UploadFileEvent(val totalFiles: Int, val index: Int, val progress: Int)
