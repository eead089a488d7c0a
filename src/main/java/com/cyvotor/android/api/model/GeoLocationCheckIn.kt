/*
 * An empty class with no fields, so it carries no data.
 */
package com.cyvotor.android.api.model

class GeoLocationCheckIn
