package com.cyvotor.android.api.model

class Topic {
    var id: String? = null
    var name: String? = null
    /**
     * True when the entry was made from a content category rather than fetched as a topic.
     */
    var category: Boolean = false
    val isCategory: Boolean
        get() = category
}
