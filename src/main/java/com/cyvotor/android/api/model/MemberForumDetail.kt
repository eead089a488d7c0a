/*
 * A member forum's texts and contents, with featured contents kept in a separate list; every field
 * may be null.
 */
package com.cyvotor.android.api.model

class MemberForumDetail {
    var title: String? = null
    var description: String? = null
    var instructions: String? = null
    var contents: ArrayList<Content>? = null
    var featuredContents: ArrayList<Content>? = null
    var geoLocationMap: GeoLocationMap? = null
}
