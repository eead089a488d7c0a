/*
 * Location settings, where enabled may be null and locked defaults to false.
 */
package com.cyvotor.android.api.model

class GeoLocationMap {
    var geoLocationEnabled: Boolean? = null
    var geoLocationLocked: Boolean = false
    var geoLocationPreviewText: String? = null
}
