package com.rallatra.cane

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.rallatra.cane.room.Advisory
import com.rallatra.cane.room.Storm
import com.rallatra.cane.util.Constants.Companion.debug
import com.rallatra.cane.util.Constants.Companion.debug_functions
import com.rallatra.cane.util.Constants.Companion.debug_outline
import com.rallatra.cane.util.Constants.Companion.debug_sync
import com.rallatra.cane.util.Constants.Companion.getColorForWind
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.sin

/**
 * Storms, advisories and invests live in Compose snapshot collections, so composables that read
 * them recompose when they change.
 */
class CaneMapViewModel(application: Application) : AndroidViewModel(application) {
    private val canePreferences: CanePreferences
    private var activeStorms: SnapshotStateList<Storm> = mutableStateListOf()
    private var selectedStorms: SnapshotStateList<Storm> = mutableStateListOf()
    /**
     * Keyed by storm id. Each list is walked in order as one storm's track, so its order is the
     * drawing order.
     */
    private var advisoryDictionary: SnapshotStateMap<String, List<Advisory>> = mutableStateMapOf()
    /**
     * Ring of objects with "x" and "y" fields. Every outline point is a centre plus these values
     * times a radius, added to the degrees.
     */
    private var circleArray: JSONArray = JSONArray()
    private var investArray: SnapshotStateList<JSONObject> = mutableStateListOf()

    fun processOutline(storm: Storm): MutableList<PolygonClusterItem> {
        debug(debug_functions, "Function", "processOutline()")
        var outlineClusters = mutableListOf<PolygonClusterItem>();
        var stormName = storm.fullName;
        // An unknown storm id or fewer than two advisories leaves the returned list empty.
        advisoryDictionary[storm.id]?.let { advisoryList ->
            if (advisoryList.size > 1) {
                debug(
                    debug_sync,
                    "Sync",
                    "fullName=${stormName}:advisoryCount=${advisoryList.size}"
                );
                var advIndex = 1;
                var prevAdv = advisoryList.first();
                var thisAdv = advisoryList[advIndex];
                var prevID = prevAdv.id;
                var prevCol = getColorForWind(prevAdv.sust)
                var thisCol = getColorForWind(thisAdv.sust)
                var prevWidth = prevAdv.hWidth;
                var prevPos = getLatLngForAdvisory(prevAdv);
                debug(
                    debug_outline,
                    "Outline",
                    "PRE0:id=${prevID}:LatLng=$prevPos"
                );
                var thisWidth = thisAdv.hWidth;
                var thisPos = getLatLngForAdvisory(thisAdv);
                var f_heading =
                    SphericalUtil.computeHeading(prevPos, thisPos);
                var edgeCoordinates: MutableList<LatLng>;
                // Compare colors to see if we're a gradient or not
                if (prevCol == thisCol) {
                    // Same color, one segment between both advisories.
                    edgeCoordinates = createOutlineSegment(
                        prevPos,
                        prevWidth,
                        thisPos,
                        thisWidth
                    )
                } else {
                    // Color changes, so close off the first color at the midpoint
                    // and start a new outline from there.
                    var interpAdv = prevAdv;
                    // Plain average of the coordinates. For example, (20, -80) and (22, -84) give
                    // (21, -82).
                    var interpPos = LatLng(
                        (prevPos.latitude + thisPos.latitude) / 2.0,
                        (prevPos.longitude + thisPos.longitude) / 2.0
                    )
                    // Example: widths 50 and 75 average to 62.5. The toInt below truncates that to
                    // 62.
                    var interpWidth = (prevWidth.toDouble() + thisWidth) / 2.0;
                    // The first-colour polygon is named after the earlier advisory of the pair.
                    var interpID = interpAdv.id;
                    val interpRad = interpWidth.toInt();
                    var firstTri = createOutlineSegment(
                        prevPos,
                        prevWidth,
                        interpPos,
                        interpRad
                    )
                    // Polygon is the first point plus every point from index 35 on
                    val polyOpts = mutableListOf(firstTri[0]);
                    // Indices 0 and 35 are the two ends of the cap around the midpoint. Dropping
                    // 1..34 ends this colour with a straight chord across the band.
                    polyOpts.addAll(firstTri.drop(35));
                    // The sentinels lie outside any valid latitude or longitude, so the first
                    // point always replaces them.
                    var leftmostLat: Double = 999.999;
                    var rightmostLat: Double = -999.999;
                    var leftmostLon: Double = 999.999;
                    var rightmostLon: Double = -999.999;
                    for (pt in firstTri) {
                        if (pt.latitude < leftmostLat) {
                            leftmostLat = pt.latitude;
                        }
                        if (pt.longitude < leftmostLon) {
                            leftmostLon = pt.longitude;
                        }
                        if (pt.latitude > rightmostLat) {
                            rightmostLat = pt.latitude;
                        }
                        if (pt.longitude > rightmostLon) {
                            rightmostLon = pt.longitude;
                        }
                    }
                    // Bounds are passed as nLeft = min latitude, nRight = min longitude, nTop =
                    // max latitude, nBottom = max longitude.
                    outlineClusters.add(
                        PolygonClusterItem(
                            pid = "Outline-${interpID}",
                            pname = "Outline ${interpID}",
                            pdesc = "This is Outline final",
                            nSust = interpAdv.sust,
                            nLeft = leftmostLat,
                            nRight = leftmostLon,
                            nTop = rightmostLat,
                            nBottom = rightmostLon,
                            options = PolygonOptions()
                                .addAll(polyOpts)
                                .fillColor(prevCol)
                                .strokeColor(prevCol)
                                .strokeWidth(0F)
                                .zIndex(95F)
                        )
                    )
                    // The next colour starts on the same chord, firstTri[0] and firstTri[35], so
                    // the two polygons share an edge with no gap.
                    edgeCoordinates = startOutlineSegment(
                        prevPos,
                        thisPos,
                        thisWidth,
                        firstTri[0],
                        firstTri[35]
                    )
                }

                var thisID = thisAdv.id;
                debug(
                    debug_outline,
                    "Outline",
                    "PRE1:id=${thisID}:LatLng=$thisPos"
                );
                // The loop handles pairs (advIndex, advIndex + 1), so with three advisories it
                // runs once. With two it never runs.
                var lastAdv = advisoryList.size - 1;
                advIndex = 1;
                // With exactly two advisories this stays "nothing", and the final polygon id
                // becomes "Outline-nothing".
                var lastID = "nothing";
                while (advIndex < lastAdv) {
                    prevAdv = thisAdv;
                    prevPos = getLatLngForAdvisory(prevAdv);
                    prevWidth = prevAdv.hWidth;
                    thisAdv = advisoryList[advIndex + 1];
                    thisPos = getLatLngForAdvisory(thisAdv);
                    thisWidth = thisAdv.hWidth;
                    thisID = thisAdv.id;
                    lastID = thisID;
                    prevCol = getColorForWind(prevAdv.sust)
                    thisCol = getColorForWind(thisAdv.sust)
                    var b_heading =
                        SphericalUtil.computeHeading(prevPos, thisPos);
                    if (prevCol == thisCol) {
                        // Same color, don't gradient, just merge with last outline.
                        var newEdgeCoordinates = createOutlineSegment(
                            prevPos,
                            prevWidth,
                            thisPos,
                            thisWidth
                        )
                        edgeCoordinates = mergeOutlineSegments(
                            edgeCoordinates,
                            newEdgeCoordinates,
                            prevPos,
                            prevWidth,
                            f_heading,
                            b_heading
                        )
                    } else {
                        // Reached next cane color: end this outline at the
                        // midpoint and start a new one.
                        val interpPos = LatLng(
                            (prevPos.latitude + thisPos.latitude) / 2.0,
                            (prevPos.longitude + thisPos.longitude) / 2.0
                        )
                        val interpWidth = (prevWidth.toDouble() + thisWidth) / 2.0;
                        val interpRad = interpWidth.toInt();
                        var firstTri = createOutlineSegment(
                            prevPos,
                            prevWidth,
                            interpPos,
                            interpRad
                        )
                        edgeCoordinates = mergeOutlineSegments(
                            edgeCoordinates,
                            firstTri,
                            prevPos,
                            prevWidth,
                            f_heading,
                            b_heading
                        )
                        // Polygon is the first point plus every point from index 35 on
                        val polyOpts = mutableListOf(edgeCoordinates[0]);
                        // This works on a merged outline too, because merging keeps the cap around
                        // the newest point at 0..35.
                        polyOpts.addAll(edgeCoordinates.drop(35));
                        var lastLat: Double = -999.999;
                        var lastLon: Double = -999.999;
                        var firstLat: Double = 999.999;
                        var firstLon: Double = 999.999;
                        for (pt in edgeCoordinates) {
                            // Check for min/max
                            if (pt.latitude < firstLat) {
                                firstLat = pt.latitude;
                            }
                            if (pt.longitude < firstLon) {
                                firstLon = pt.longitude;
                            }
                            if (pt.latitude > lastLat) {
                                lastLat = pt.latitude;
                            }
                            if (pt.longitude > lastLon) {
                                lastLon = pt.longitude;
                            }
                        }
                        outlineClusters.add(
                            PolygonClusterItem(
                                pid = "Outline-${lastID}",
                                pname = "Outline ${lastID}",
                                pdesc = "This is Outline final",
                                nSust = thisAdv.sust,
                                nLeft = firstLat,
                                nRight = firstLon,
                                nTop = lastLat,
                                nBottom = lastLon,
                                options = PolygonOptions()
                                    .addAll(polyOpts)
                                    .fillColor(prevCol)
                                    .strokeColor(prevCol)
                                    .strokeWidth(0F)
                                    .zIndex(95F)
                            )
                        )
                        // firstTri still holds the midpoint cap, so the new outline starts on the
                        // chord that ended the previous polygon.
                        edgeCoordinates = startOutlineSegment(
                            prevPos,
                            thisPos,
                            thisWidth,
                            firstTri[0],
                            firstTri[35]
                        )
                    }
                    // The leg just drawn becomes the incoming heading for the next merge's turn
                    // angle.
                    f_heading = b_heading;
                    advIndex += 1;
                }
                var lastLat: Double = -999.999;
                var lastLon: Double = -999.999;
                var firstLat: Double = 999.999;
                var firstLon: Double = 999.999;
                for (pt in edgeCoordinates) {
                    if (pt.latitude < firstLat) {
                        firstLat = pt.latitude
                    }
                    if (pt.longitude < firstLon) {
                        firstLon = pt.longitude
                    }
                    if (pt.latitude > lastLat) {
                        lastLat = pt.latitude
                    }
                    if (pt.longitude > lastLon) {
                        lastLon = pt.longitude
                    }
                }
                // Whatever outline is still open after the loop becomes the last polygon, drawn in
                // full without the chord trimming.
                var polyID = "Outline-${lastID}";
                var polySnip = "Outline ${lastID}";
                var polyDesc = "This is Outline final";
                val clusterItem = PolygonClusterItem(
                    pid = polyID,
                    pname = polySnip,
                    pdesc = polyDesc,
                    nSust = thisAdv.sust,
                    nLeft = firstLat,
                    nRight = firstLon,
                    nTop = lastLat,
                    nBottom = lastLon,
                    options = PolygonOptions()
                        .addAll(edgeCoordinates)
                        .fillColor(prevCol)
                        .strokeColor(prevCol)
                        .strokeWidth(0F)
                        .zIndex(95F)
                );
                outlineClusters.add(clusterItem)
            } else {
                debug(
                    debug_outline,
                    "JSON",
                    "No advisories from which to build outline..."
                );
            }
        }
        return outlineClusters;
    }

    /**
     * Returns 38 points: a 36-point half ring around point2, then rightPoint and leftPoint. That
     * closes it back onto a chord made by an earlier segment.
     */
    fun startOutlineSegment(
        point1: LatLng,
        point2: LatLng,
        rad2: Int,
        leftPoint: LatLng,
        rightPoint: LatLng
    ): MutableList<LatLng> {
        debug(
            debug_functions,
            "Function",
            "startOutlineSegment()"
        );
        var coordinateList = mutableListOf<LatLng>();

        var pWidth = rad2.toDouble();
        var pRadius = 5.0;
        // Same minimum radius of 5 as the other builders.
        if (pWidth >= pRadius) {
            pRadius = pWidth
        }
        val lerpCount = 36;
        var closestIndex = -1;
        var minDist = 9999999.9;
        // First we run through and get the distance to each point, keeping
        // track of the closest point to the line between the old and new points.
        var lPoint: LatLng;
        var i = 0;
        // An empty ring leaves closestIndex at -1. The loop below then asks for index 17 and
        // getJSONObject throws JSONException.
        while (i < circleArray.length()) {
            var jLoop = circleArray.getJSONObject(i)
            // Interpolate the base circle to the advisory format.
            val dLat = point2.latitude + (jLoop.getDouble("y") * pRadius);
            // Dividing by cos(latitude) widens longitude steps so east-west offsets match
            // north-south ones. At 60°, cos is 0.5, so x is doubled in degrees.
            val dLng = point2.longitude + (jLoop.getDouble("x") * pRadius /
                    cos(Math.toRadians(dLat)));
            lPoint = LatLng(dLat, dLng)
            // distanceToLine measures to the segment in metres. Strict "<" keeps the first index
            // on ties.
            val dist = PolyUtil.distanceToLine(lPoint, point1, point2)
            if (dist < minDist) {
                // Update list with new closest distance
                minDist = dist;
                closestIndex = i;
            }
            i += 1;
        }
        // Now we know which index is closest, so we draw a
        // half-circle using that as a pivot, plus left and right closing points.
        var sIndex = closestIndex + (lerpCount / 2);
        // Each half ring starts 18 ring steps past the point nearest the segment and takes 36
        // consecutive ring points.
        var eIndex = sIndex + lerpCount;
        var countIndex = sIndex;
        while (countIndex < eIndex) {
            var actualIndex = countIndex;
            // Wrap at array end
            if (countIndex >= circleArray.length()) {
                // This wraps only once, so the ring must hold more than closestIndex + 53 minus
                // its own length points.
                actualIndex -= circleArray.length();
            }
            var jLoop = circleArray.getJSONObject(actualIndex)
            // Interpolate the base circle to the advisory format.
            var dLat = point2.latitude + (jLoop.getDouble("y") * pRadius);
            var dLng = point2.longitude + (jLoop.getDouble("x") * pRadius /
                    cos(Math.toRadians(dLat)));
            val newPoint = LatLng(dLat, dLng);
            coordinateList.add(newPoint)
            countIndex += 1;
        }
        // Close with the right and left points.
        coordinateList.add(rightPoint);
        coordinateList.add(leftPoint);

        return coordinateList;
    }

    /**
     * Returns 38 points: two ring points around point1, 18 and 54 steps past its nearest-to-line
     * index, then a 36-point half ring around midPoint.
     */
    fun endOutlineSegment(
        point1: LatLng,
        rad1: Int,
        midPoint: LatLng,
        midRad: Double,
    ): MutableList<LatLng> {
        debug(
            debug_functions,
            "Function",
            "endOutlineSegment()"
        );
        var coordinateList = mutableListOf<LatLng>();

        var pRadius = rad1.toDouble();
        if (pRadius < 5) {
            pRadius = 5.0;
        }
        var mRadius = midRad;
        if (mRadius < 5) {
            mRadius = 5.0;
        }
        val lerpCount = 36;
        var closestIndex = -1;
        var minDist = 9999999.9;
        // Get distance to each point, keeping track of closest
        // to the line between the old and new points.
        var lPoint: LatLng;
        var i = 0;
        while (i < circleArray.length()) {
            var jLoop = circleArray.getJSONObject(i)
            // Interpolate the base circle to the advisory format.
            val dLat = point1.latitude + (jLoop.getDouble("y") * mRadius);
            val dLng = point1.longitude + (jLoop.getDouble("x") * mRadius /
                    cos(Math.toRadians(dLat)));
            lPoint = LatLng(dLat, dLng)
            val dist = PolyUtil.distanceToLine(lPoint, midPoint, point1)
            if (dist < minDist) {
                // Update list with new closest distance
                minDist = dist;
                closestIndex = i;
            }
            i += 1;
        }
        // Plot left-hand outer-circle point, based on ending line coordinates.
        val startIndex = closestIndex + 18;
        // This index can reach closestIndex + 18 + 36, and it is wrapped only once.
        var newIndex = startIndex;
        if (startIndex >= circleArray.length()) {
            newIndex = newIndex - circleArray.length()
        }
        var jLoop = circleArray.getJSONObject(newIndex)
        val oLat = point1.latitude + (jLoop.getDouble("y") * mRadius);
        val oLng = point1.longitude + (jLoop.getDouble("x") * mRadius /
                cos(Math.toRadians(oLat)));
        coordinateList.add(LatLng(oLat, oLng))
        // Plot right-hand outer-circle point, based on ending line coordinates.
        val endIndex = startIndex + lerpCount;
        newIndex = endIndex;
        if (endIndex >= circleArray.length()) {
            newIndex = newIndex - circleArray.length()
        }
        var nLoop = circleArray.getJSONObject(newIndex)
        val nLat = point1.latitude + (nLoop.getDouble("y") * mRadius);
        val nLng = point1.longitude + (nLoop.getDouble("x") * mRadius /
                cos(Math.toRadians(nLat)));
        coordinateList.add(LatLng(nLat, nLng))
        // Find the point around the midpoint closest to the line.
        var midClosestIndex = -1;
        var midMinDist = 9999999.9;
        i = 0;
        while (i < circleArray.length()) {
            var jLoop = circleArray.getJSONObject(i)
            val dLat = midPoint.latitude + (jLoop.getDouble("y") * pRadius);
            val dLng = midPoint.longitude + (jLoop.getDouble("x") * pRadius /
                    cos(Math.toRadians(dLat)));
            lPoint = LatLng(dLat, dLng)
            val dist = PolyUtil.distanceToLine(lPoint, midPoint, point1)
            if (dist < midMinDist) {
                midMinDist = dist;
                midClosestIndex = i;
            }
            i += 1;
        }
        // Now we know which index is closest, so we draw a
        // half-circle around the midpoint using that as a pivot.
        val sIndex = midClosestIndex + 18;
        val eIndex = sIndex + lerpCount;
        var countIndex = sIndex;
        while (countIndex < eIndex) {
            var actualIndex = countIndex;
            // Wrap at array end
            if (countIndex >= circleArray.length()) {
                actualIndex -= circleArray.length();
            }
            var jLoop = circleArray.getJSONObject(actualIndex)
            // Interpolate the base circle to the advisory format.
            val dLat = midPoint.latitude + (jLoop.getDouble("y") * pRadius);
            val dLng = midPoint.longitude + (jLoop.getDouble("x") * pRadius /
                    cos(Math.toRadians(dLat)));
            val newPoint = LatLng(dLat, dLng);
            coordinateList.add(newPoint)
            countIndex += 1;
        }

        return coordinateList;
    }

    /**
     * Returns 72 points. Indices 0..35 are a half ring around point2 and 36..71 a half ring around
     * point1. Callers depend on both halves being 36 long.
     */
    fun createOutlineSegment(
        point1: LatLng,
        rad1: Int,
        point2: LatLng,
        rad2: Int,
    ): MutableList<LatLng> {
        debug(
            debug_functions,
            "Function",
            "createOutlineSegment()"
        );
        var coordinateList = mutableListOf<LatLng>();

        // Widths under 5 are drawn as 5, so a zero or tiny hWidth still yields a visible band.
        var pRadius = rad1.toDouble();
        if (pRadius < 5) {
            pRadius = 5.0;
        }
        var pWidth = rad2.toDouble();
        if (pWidth < 5) {
            pWidth = 5.0;
        }
        val lerpCount = 36;
        var closestIndex = -1;
        var minDist = 9999999.9;
        // First we run through and get the distance to each point, keeping
        // track of the closest point to the line between the old and new points.
        var lPoint: LatLng;
        var i = 0;
        while (i < circleArray.length()) {
            var jLoop = circleArray.getJSONObject(i)
            // Interpolate the base circle to the advisory format.
            val dLat = point2.latitude + (jLoop.getDouble("y") * pWidth);
            val dLng = point2.longitude + (jLoop.getDouble("x") * pWidth /
                    cos(Math.toRadians(dLat)));
            lPoint = LatLng(dLat, dLng)
            val dist = PolyUtil.distanceToLine(lPoint, point1, point2)
            if (dist < minDist) {
                // Update list with new closest distance
                minDist = dist;
                closestIndex = i;
            }
            i += 1;
        }
        // Now we know which index is closest, so we draw a
        // half-circle around point2 using that as a pivot.
        var sIndex = closestIndex + (lerpCount / 2);
        var eIndex = sIndex + lerpCount;
        var countIndex = sIndex;
        while (countIndex < eIndex) {
            var actualIndex = countIndex;
            // Wrap at array end
            if (countIndex >= circleArray.length()) {
                actualIndex -= circleArray.length();
            }
            var jLoop = circleArray.getJSONObject(actualIndex)
            // Interpolate the base circle to the advisory format.
            var dLat = point2.latitude + (jLoop.getDouble("y") * pWidth);
            var dLng = point2.longitude + (jLoop.getDouble("x") * pWidth /
                    cos(Math.toRadians(dLat)));
            lPoint = LatLng(dLat, dLng)
            coordinateList.add(lPoint)
            countIndex += 1;
        }
        // Same search around point1, keeping track of the closest point to the line.
        closestIndex = -1;
        // Reset is needed: without it the point2 search result would carry into the point1 search.
        minDist = 9999999.9;
        i = 0;
        while (i < circleArray.length()) {
            var jLoop = circleArray.getJSONObject(i)
            val dLat = point1.latitude + (jLoop.getDouble("y") * pRadius);
            val dLng = point1.longitude + (jLoop.getDouble("x") * pRadius /
                    cos(Math.toRadians(dLat)));
            lPoint = LatLng(dLat, dLng)
            val dist = PolyUtil.distanceToLine(lPoint, point1, point2)
            if (dist < minDist) {
                minDist = dist;
                closestIndex = i;
            }
            i += 1;
        }
        // Draw the half-circle around point1 using that as a pivot.
        sIndex = closestIndex + 18;
        eIndex = sIndex + lerpCount;
        countIndex = sIndex;
        while (countIndex < eIndex) {
            var actualIndex = countIndex;
            // Wrap at array end
            if (countIndex >= circleArray.length()) {
                actualIndex -= circleArray.length();
            }
            var jLoop = circleArray.getJSONObject(actualIndex)
            // Interpolate the base circle to the advisory format.
            val dLat = point1.latitude + (jLoop.getDouble("y") * pRadius);
            val dLng = point1.longitude + (jLoop.getDouble("x") * pRadius /
                    cos(Math.toRadians(dLat)));
            lPoint = LatLng(dLat, dLng)
            coordinateList.add(lPoint)
            countIndex += 1;
        }
        val lineHeading = SphericalUtil.computeHeading(point1, point2);

        return coordinateList;
    }

    /**
     * Joins a new 72-point segment onto an outline whose first 36 points are the cap around the
     * shared advisory "point". The result keeps that rule: it starts with the new segment's
     * leading cap.
     */
    fun mergeOutlineSegments(
        oldOutline: MutableList<LatLng>,
        newCoordinates: MutableList<LatLng>,
        point: LatLng,
        rad: Int,
        angle1: Double,
        angle2: Double
    ): MutableList<LatLng> {
        debug(
            debug_functions,
            "Function",
            "mergeOutlineSegments()"
        );
        // Merge the new segment into the old outline, joining them
        // where their points meet.
        var startIndex: Int = -1;
        var endIndex: Int = -1;
        val lerpSize: Int = 36;
        // Index of the last point of the new segment's first half-circle, less one.
        val shiftedSize: Int = newCoordinates.size - lerpSize - 1;
        var newMerged = mutableListOf<LatLng>()
        // Every outline builder puts the cap around its newest advisory at indices 0..35. So
        // old[0] and old[shiftedSize] are the two ends of the cap the new segment grows from.
        val oldFirst = oldOutline[0];
        val oldShifted = oldOutline[shiftedSize];
        // For a 72-point segment, shiftedSize is 35. newOuter is then index 71 and newInner index
        // 36, the two ends of the new cap around "point".
        val newOuter = newCoordinates[shiftedSize + lerpSize];
        val newInner = newCoordinates[shiftedSize + 1];
        var startPoint = LatLng(
            (oldFirst.latitude + newOuter.latitude) / 2.0,
            (oldFirst.longitude + newOuter.longitude) / 2.0
        )
        var endPoint = LatLng(
            (oldShifted.latitude + newInner.latitude) / 2.0,
            (oldShifted.longitude + newInner.longitude) / 2.0
        )
        // When fewer than 72 new points arrive, shiftedSize is under 35 and the averaged joins are
        // dropped in favour of the old cap's own ends.
        if (shiftedSize < 35) {
            // Short segment, use the old end points as they are
            startPoint = oldFirst;
            endPoint = oldShifted;
        }

        // Find where the old outline touches the new segment's end points.
        var foundSE: Boolean = false;
        var foundE: Boolean = false;
        // Exact LatLng equality can match here. Both caps come from the same centre, the same
        // hWidth and the same ring, so shared points are computed identically.
        for (k in 0 until shiftedSize + 1) {
            val pt = oldOutline[k];
            if (pt == newOuter) {
                endIndex = k;
                foundSE = true;
            }
            if (pt == newInner) {
                startIndex = k;
                foundE = true;
            }
        }
        // Keep track of whether the new segment passes the old outline's end points
        var splitOrigin: Boolean = false;
        var splitEnd: Boolean = false;
        for (k in shiftedSize + 1 until shiftedSize + lerpSize) {
            val pt = newCoordinates[k];
            if (pt == oldFirst) {
                splitOrigin = true;
            }
            if (pt == oldShifted) {
                splitEnd = true;
            }
        }

        // The new leading cap, indices 0..shiftedSize, becomes the head of the merged outline and
        // keeps the 0..35 rule.
        for (k in 0 until shiftedSize + 1) {
            newMerged.add(newCoordinates[k])
        }

        // |sin(angle1 + 180 - angle2)| equals |sin of the turn between legs|. A straight track
        // gives 0, a 90° turn gives 1.
        val adjustDist = sin(Math.toRadians(angle1 + 180.0 - angle2)).absoluteValue;
        // Distance in metres from the advisory to the old cap's first point, which is roughly that
        // cap's radius.
        val originDist = SphericalUtil.computeDistanceBetween(point, oldOutline[0])
        if (splitEnd && foundE) {
            for (k in startIndex - 1 until oldOutline.size) {
                newMerged.add(oldOutline[k])
            }
            // Push the closing point out along the heading to the start point.
            val rHeading = SphericalUtil.computeHeading(point, startPoint);
            // Example: originDist 100 km, start point 80 km away, 90° turn gives 100 + 20*2*1 =
            // 140 km out along the heading. With no turn it stays at 100 km.
            val rFinal = SphericalUtil.computeOffset(
                point,
                originDist + (originDist - SphericalUtil.computeDistanceBetween(point, startPoint)).absoluteValue * 2.0 * adjustDist,
                rHeading
            );
            newMerged.add(rFinal);
        } else if (splitOrigin && foundSE) {
            // Push the closing point out along the heading to the end point.
            val rHeading = SphericalUtil.computeHeading(point, endPoint);
            val rFinal = SphericalUtil.computeOffset(
                point,
                originDist + (originDist - SphericalUtil.computeDistanceBetween(point, endPoint)).absoluteValue * 2.0 * adjustDist,
                rHeading
            );
            newMerged.add(rFinal);
            for (k in shiftedSize + 1 until oldOutline.size) {
                newMerged.add(oldOutline[k])
            }
            for (k in 0 until endIndex + 1) {
                newMerged.add(oldOutline[k])
            }
        } else {
            // End of old outline's new outer edge.
            newMerged.add(endPoint);
            // Skips the old cap, indices 0..35, which the new segment covers. The joins are the
            // midpoints between old and new cap ends.
            for (k in lerpSize until oldOutline.size) {
                newMerged.add(oldOutline[k])
            }
            // Beginning of old outline's new outer edge.
            newMerged.add(startPoint);
        }
        debug(
            debug_outline,
            "Outline",
            "=================================================="
        );

        return newMerged;
    }

    /**
     * Counts the lines the title needs: one for the title plus one per listed storm or invest.
     */
    fun getFullTitleLines(): Int {
        debug(
            debug_functions,
            "Function",
            "getFullTitleLines()"
        )

        var lineCount = 1
        if (canePreferences.showFullTitle()) {
            if (canePreferences.showActiveStorms()) {
                lineCount += activeStorms.size;
            }
            if (canePreferences.showInvestigations()) {
                lineCount += investArray.size;
            }
            if (canePreferences.showSelectedStorms()) {
                // Selected storms that are already active are shown once, so they are not counted
                // again.
                if (canePreferences.showActiveStorms()) {
                    for (storm in selectedStorms) {
                        if (!isStormIdActive(storm.id)) {
                            lineCount += 1;
                        }
                    }
                } else {
                    lineCount += selectedStorms.size
                }
            }
            // Nothing to list, so turn the full title off.
            if (lineCount == 1) {
                // This call changes a stored preference. With nothing to list, the full title is
                // switched off and 1 is returned.
                canePreferences.setShowFullTitle(false);
            }
        }
        return lineCount;
    }
}
