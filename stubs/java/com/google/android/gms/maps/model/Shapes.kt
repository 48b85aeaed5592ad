// A plain stand-in for Google Play services' map shapes (its map renderer can't be had here): the
// options keep what the callers set, and a shape only sits in its map's list until removed. It
// draws nothing.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var width = 10f
        private set
    var color = 0xFF000000.toInt()
        private set
    var zIndex = 0f
        private set

    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { this.points.addAll(points) }
    fun width(width: Float): PolylineOptions = apply { this.width = width }
    fun color(color: Int): PolylineOptions = apply { this.color = color }
    fun zIndex(zIndex: Float): PolylineOptions = apply { this.zIndex = zIndex }
}

class PolygonOptions {
    val points = mutableListOf<LatLng>()
    var fillColor = 0
        private set
    var strokeColor = 0xFF000000.toInt()
        private set
    var strokeWidth = 10f
        private set
    var zIndex = 0f
        private set

    fun addAll(points: Iterable<LatLng>): PolygonOptions = apply { this.points.addAll(points) }
    fun fillColor(color: Int): PolygonOptions = apply { fillColor = color }
    fun strokeColor(color: Int): PolygonOptions = apply { strokeColor = color }
    fun strokeWidth(width: Float): PolygonOptions = apply { strokeWidth = width }
    fun zIndex(zIndex: Float): PolygonOptions = apply { this.zIndex = zIndex }
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var isVisible = true
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(position: LatLng): MarkerOptions = apply { this.position = position }
    fun title(title: String?): MarkerOptions = apply { this.title = title }
    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }
    fun visible(visible: Boolean): MarkerOptions = apply { isVisible = visible }
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }
}

/** Each shape is made by its map with that map's list of shapes of its kind. */
class Polyline internal constructor(private val shapes: MutableList<Polyline>, val options: PolylineOptions) {
    fun remove() {
        shapes.remove(this)
    }
}

class Polygon internal constructor(private val shapes: MutableList<Polygon>, val options: PolygonOptions) {
    fun remove() {
        shapes.remove(this)
    }
}

class Marker internal constructor(private val shapes: MutableList<Marker>, val options: MarkerOptions) {
    var isVisible = options.isVisible

    fun remove() {
        shapes.remove(this)
    }
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    /**
     * Wraps the bitmap at once, with no check that the maps library was initialized. In Google
     * Play services, this factory throws if it is called before the map or MapsInitializer has set
     * it up.
     */
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image)
}

class MapStyleOptions(val json: String)
