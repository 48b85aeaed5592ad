package com.rallatra.cane

import android.location.Location
import com.google.android.gms.maps.model.LatLngBounds

/**
 * Min defaults sit above and max defaults below any valid latitude or longitude.
 */
data class MapState(
    val lastKnownLocation: Location? = null,
    var minLatitude: Double = 999.999,
    var minLongitude: Double = 999.999,
    var maxLatitude: Double = -999.999,
    var maxLongitude: Double = -999.999,
    var scaleButtonWasTapped: Boolean = false,
    var mapBounds: LatLngBounds? = null
) {
    /**
     * A new instance with the same values, so assigning it to a MutableState notifies readers.
     */
    fun defensiveCopy(): MapState = copy()
}
