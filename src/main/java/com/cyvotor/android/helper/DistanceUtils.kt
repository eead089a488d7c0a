package com.cyvotor.android.helper

class DistanceUtils {
    companion object {

        /**
         * Great-circle distance between two points in degrees. unit "K" gives kilometres, "N"
         * nautical miles, anything else statute miles.
         */
        fun distance(lat1: Float, lon1: Float, lat2: Float, lon2: Float, unit: String): Double {
            val theta = lon1.toDouble() - lon2.toDouble()
            var dist = Math.sin(Math.toRadians(lat1.toDouble())) * Math.sin(Math.toRadians(lat2.toDouble())) +
                    Math.cos(Math.toRadians(lat1.toDouble())) * Math.cos(Math.toRadians(lat2.toDouble())) *
                    Math.cos(Math.toRadians(theta))
            dist = Math.toDegrees(Math.acos(Math.min(1.0, Math.max(-1.0, dist))))
            dist *= 60 * 1.1515
            if (unit == "K") {
                dist *= 1.609344
            } else if (unit == "N") {
                dist *= 0.8684
            }
            return dist
        }
    }
}
