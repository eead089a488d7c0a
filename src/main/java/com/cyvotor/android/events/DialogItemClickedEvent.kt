/*
 * Posted by DialogView with the chosen label and the caller's bundle.
 */
package com.cyvotor.android.events

import android.os.Bundle

class DialogItemClickedEvent(val content: String, val bundle: Bundle)
