/*
 * Wraps a map polygon as a clustering item so the clusterer can place and label it. Its position
 * is the middle of the box around the polygon's points, worked out by the extension below, which
 * the polyline item also uses.
 */
package com.rallatra.cane

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.clustering.ClusterItem

data class PolygonClusterItem(
    val id: String,
    private val title: String,
    private val snippet: String,
    val sust: Int,
    val minLatitude:Double,
    val minLongitude:Double,
    val maxLatitude:Double,
    val maxLongitude:Double,
    val polygonOptions: PolygonOptions
): ClusterItem {
    override fun getPosition(): LatLng {
        // Worked out again on every call from the current points. For example, points (0,0),
        // (10,20) and (4,2) give the box (0,0) to (10,20), so the position is (5,10).
        return polygonOptions.points.getCenterOfPolygon().center
    }

    override fun getTitle(): String {
        return title
    }

    override fun getSnippet(): String {
        return snippet
    }
}

/**
 * The bounds that include every point; both cluster items take its centre.
 */
fun List<LatLng>.getCenterOfPolygon(): LatLngBounds {
    val builder = LatLngBounds.Builder()
    for (point in this) {
        builder.include(point)
    }
    // build throws IllegalStateException if no point was included, so an empty point list fails
    // here.
    return builder.build()
}
