/*
 * Orders comments newest first by negating the natural postDate comparison.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.api.model.Comment

class SortCommentsByDate : Comparator<Comment> {
    override fun compare(o1: Comment?, o2: Comment?): Int {
        return o1?.postDate?.compareTo(o2?.postDate!!)!!.times(-1)
    }
}
