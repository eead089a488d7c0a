/*
 * Holds a rating count, which is null when the server omits it.
 */
package com.cyvotor.android.api.model

class RatingCount {
    var ratingCount: Int? = null
}
