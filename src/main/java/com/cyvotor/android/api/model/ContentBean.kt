/*
 * One content together with its location settings; either one may be null.
 */
package com.cyvotor.android.api.model

class ContentBean {
    var content: Content? = null
    var geoLocationMap: GeoLocationMap? = null
}
