/*
 * Holds a moderator message's description text, which is null when absent.
 */
package com.cyvotor.android.api.model

class ModeratorMessageBean {
    var description: String? = null
}
