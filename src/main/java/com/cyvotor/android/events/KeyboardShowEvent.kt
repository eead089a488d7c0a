/*
 * Event carrying keyboard visibility; GalleryActivity passes it to CommentsPresenter.
 */
package com.cyvotor.android.events

class KeyboardShowEvent(val isKeyboardShowing: Boolean)
