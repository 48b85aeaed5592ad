// A plain stand-in for Google Play services' camera updates (its map renderer can't be had here).
// An update is where the camera ends: its position and the bounds then in view. There is no
// screen, so the view spans 360 / 2^zoom degrees of longitude and half that of latitude, and
// padding is ignored. It draws nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.pow

class CameraUpdate internal constructor(internal val position: CameraPosition, internal val bounds: LatLngBounds)

object CameraUpdateFactory {
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate {
        val span = max(
            bounds.northeast.longitude - bounds.southwest.longitude,
            2.0 * (bounds.northeast.latitude - bounds.southwest.latitude)
        )
        val zoom = log2(360.0 / max(span, 1e-6)).toFloat().coerceIn(0f, 21f)
        return CameraUpdate(CameraPosition(bounds.center, zoom), bounds)
    }

    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate {
        val halfLng = 180.0 / 2.0.pow(zoom.toDouble())
        val halfLat = halfLng / 2.0
        return CameraUpdate(
            CameraPosition(latLng, zoom),
            LatLngBounds(
                LatLng((latLng.latitude - halfLat).coerceAtLeast(-90.0), latLng.longitude - halfLng),
                LatLng((latLng.latitude + halfLat).coerceAtMost(90.0), latLng.longitude + halfLng)
            )
        )
    }
}
