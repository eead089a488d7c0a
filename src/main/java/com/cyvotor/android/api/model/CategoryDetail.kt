/*
 * Holds the contents of one category, which is null when none are sent.
 */
package com.cyvotor.android.api.model

class CategoryDetail {
    var contents: ArrayList<Content>? = null
}
