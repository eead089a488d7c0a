/*
 * Wraps the list of content categories, which is null when the key is absent.
 */
package com.cyvotor.android.api.model

class CatogoriesListBean {
    var contentCategories: ArrayList<ContentCategory>? = null
}
