// A plain stand-in for Google Play services' map model (its map renderer can't be had here):
// positions, bounds and camera values only. It draws nothing.
package com.google.android.gms.maps.model

/** Fields, not properties: android-maps-utils reads latitude and longitude as JVM fields. */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    val center: LatLng
        get() = LatLng(
            (southwest.latitude + northeast.latitude) / 2.0,
            (southwest.longitude + northeast.longitude) / 2.0
        )

    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var west = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var east = Double.NEGATIVE_INFINITY

        fun include(point: LatLng): Builder = apply {
            south = minOf(south, point.latitude)
            west = minOf(west, point.longitude)
            north = maxOf(north, point.latitude)
            east = maxOf(east, point.longitude)
        }

        fun build(): LatLngBounds {
            check(south <= north) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

data class CameraPosition(val target: LatLng, val zoom: Float)

class VisibleRegion(val latLngBounds: LatLngBounds)
