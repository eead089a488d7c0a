package com.cyvotor.android.api.model

/**
 * A MOD module holds one mod content; a USER module is a member forum holding its posts.
 */
class ContentModulesBean {
    var id: Int = 0
    var type: ActivityType? = null
    var title: String? = null
    var description: String? = null
    var contents: ArrayList<Content> = ArrayList()
    var geoLocationMap: GeoLocationMap? = null
    var isGeoLocationEnabled: Boolean? = null
}
