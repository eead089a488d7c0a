/*
 * Posted by GalleryAdapter.destroyItem with the position of the removed page.
 */
package com.cyvotor.android.events

class GalleryPageDestroyedEvent(val position: Int)
