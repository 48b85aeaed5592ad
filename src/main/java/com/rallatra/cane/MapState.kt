package com.rallatra.cane

import android.location.Location

/**
 * Min defaults sit above and max defaults below any valid latitude or longitude.
 */
data class MapState(
    val lastKnownLocation: Location?,
    var minLatitude: Double = 999.999,
    var minLongitude: Double = 999.999,
    var maxLatitude: Double = -999.999,
    var maxLongitude: Double = -999.999
)
