/*
 * Wraps the description blocks under the key hyperItems.
 */
package com.cyvotor.android.api.model

class DescriptionBocks {
    var hyperItems: ArrayList<DescriptionBlock>? = null
}
