/*
 * Event carrying exactly one ModeratorMessageBean as its only data.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.ModeratorMessageBean

class ModeratorMessageEvent(val moderatorMessage: ModeratorMessageBean)
