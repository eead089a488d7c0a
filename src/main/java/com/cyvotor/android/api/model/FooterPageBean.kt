/*
 * Footer page entry; isPublicViewable is nullable, so unset differs from false.
 */
package com.cyvotor.android.api.model

class FooterPageBean {
    var title: String? = null
    var url: String? = null
    var isPublicViewable: Boolean? = null
    var content: String? = null
}
