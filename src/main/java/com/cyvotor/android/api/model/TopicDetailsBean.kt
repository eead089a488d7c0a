/*
 * Wraps a topic's content modules, which is null when the key is absent.
 */
package com.cyvotor.android.api.model

class TopicDetailsBean {
    var contentModules: ArrayList<ContentModulesBean>? = null
}
