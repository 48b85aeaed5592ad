// A plain stand-in for Google Play services' map (its renderer can't be had here). It keeps its
// map type and camera and the lists of shapes added and not yet removed, for tests to read. It
// draws nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.VisibleRegion

class GoogleMap {
    var mapType = MAP_TYPE_NORMAL
    lateinit var cameraPosition: CameraPosition
        private set
    lateinit var projection: Projection
        private set
    val polylines = mutableListOf<Polyline>()
    val polygons = mutableListOf<Polygon>()
    val markers = mutableListOf<Marker>()

    init {
        moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 0f))
        latest = this
    }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(polylines, options).also { polylines.add(it) }

    fun addPolygon(options: PolygonOptions): Polygon = Polygon(polygons, options).also { polygons.add(it) }

    fun addMarker(options: MarkerOptions): Marker? = Marker(markers, options).also { markers.add(it) }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        projection = Projection(VisibleRegion(update.bounds))
    }

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4

        /** The map made last, so a test can reach the one the app's map composable holds. */
        var latest: GoogleMap? = null
            private set
    }
}

class Projection internal constructor(val visibleRegion: VisibleRegion)
