/*
 * A category's id and name, both nullable strings.
 */
package com.cyvotor.android.api.model

class ContentCategory {
    var id: String? = null
    var name: String? = null
}
