/*
 * Wraps the topics as a read-only List, which is null when the key is absent.
 */
package com.cyvotor.android.api.model

class TopicsListBean {
    var topics: List<Topic>? = null
}
