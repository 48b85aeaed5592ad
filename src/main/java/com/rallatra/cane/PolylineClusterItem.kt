/*
 * Same clustering wrapper for a polyline: it carries the line's options, id, title, snippet and
 * stored bounds.
 */
package com.rallatra.cane

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.clustering.ClusterItem

data class PolylineClusterItem(
    val id: String,
    private val title: String,
    private val snippet: String,
    val sust: Int,
    val minLatitude:Double,
    val minLongitude:Double,
    val maxLatitude:Double,
    val maxLongitude:Double,
    val polylineOptions: PolylineOptions
): ClusterItem {
    override fun getPosition(): LatLng {
        // Reuses the polygon box centre, so the marker sits in the middle of the box and need not
        // lie on the line itself.
        return polylineOptions.points.getCenterOfPolygon().center
    }

    override fun getTitle(): String {
        return title
    }

    override fun getSnippet(): String {
        return snippet
    }
}
