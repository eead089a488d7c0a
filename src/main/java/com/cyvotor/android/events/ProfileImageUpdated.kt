/*
 * Event carrying the Uri of a profile image.
 */
package com.cyvotor.android.events

import android.net.Uri

class ProfileImageUpdated(val uri: Uri)
