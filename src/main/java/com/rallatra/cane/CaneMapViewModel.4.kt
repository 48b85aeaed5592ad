package com.rallatra.cane

import android.app.Application
import android.graphics.Color
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.rallatra.cane.room.Advisory
import com.rallatra.cane.room.Cone
import com.rallatra.cane.room.Landfall
import com.rallatra.cane.room.Storm
import com.rallatra.cane.room.Track
import com.rallatra.cane.util.Constants
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.cos

/**
 * Holds the storm, advisory, cone, track and landfall data plus the map shapes built from them.
 * Each rebuild method replaces its output list with a new one instead of clearing it, so any
 * holder of the previous list keeps the old contents.
 */
class CaneMapViewModel(app: Application) : AndroidViewModel(app) {

    private val canePreferences = CanePreferences(app)

    // Storm Dictionaries
    private var highlightedStorms: SnapshotStateList<Storm> = mutableStateListOf()
    private var activeStorms = mutableStateListOf<Storm>()
    private var selectedStorms = mutableStateListOf<Storm>()
    /**
     * Keyed by storm ID. Code here takes the last entry of each list as the current advisory, so
     * an empty list would make last() throw.
     */
    private var advisoryDictionary = mutableStateMapOf<String, List<Advisory>>()
    private var coneDictionary = mutableStateMapOf<String, List<Cone>>() // Use advisory ID as Key
    private var trackDictionary = mutableStateMapOf<String, List<Track>>() // Use advisory ID as Key
    private var landfallDictionary = mutableStateMapOf<String, List<Landfall>>() // Use storm ID as Key

    // Logo shapes: category outlines keyed by color string, and the landfall triangle
    private var circleObject = JSONObject()
    /**
     * Vertices of the landfall triangle as objects with "x" and "y" offsets, scaled by 1/10 when
     * drawn.
     */
    private var triangleArray = JSONArray()

    // Investigation Objects
    private var investArray = mutableStateListOf<JSONObject>()

    // Polyline and Markers
    private var trackHighlight = mutableStateListOf<PolylineClusterItem>()
    private var outlineArray = mutableStateListOf<PolygonClusterItem>()
    private var conePolygons = mutableStateListOf<PolygonClusterItem>()
    private var logoMarkers = mutableStateListOf<MarkerOptions>()
    private var logoPolygons = mutableStateListOf<PolygonClusterItem>()

    /**
     * Builds one cone polygon per storm from the cones of its latest advisory. Active storms come
     * first, then investigations, then selected storms. A storm that is both active and selected
     * gets two items with the same "Cone-" id.
     */
    fun rebuildCones() {
        Constants.debug(Constants.debug_functions, "Function", "rebuildCones()")

        conePolygons = mutableStateListOf()

        // Active Storms Cones
        if (canePreferences.showActiveStorms()) {
            // Active Storms
            for (storm in activeStorms) {
                val coneList = ArrayList<LatLng>()

                // Sentinels outside any valid latitude or longitude, so the first real point
                // always replaces them. If no point is added they stay, which is why the cone is
                // only added when coneList is not empty.
                var coneMinLat = 999.999 // Cone Min Lat
                var coneMinLng = 999.999 // Cone Min Long
                var coneMaxLat = -999.999 // Cone Max Lat
                var coneMaxLng = -999.999 // Cone Max Long

                val advisoryList = advisoryDictionary[storm.id]
                if (advisoryList != null) {
                    val advisory = advisoryList.last()

                    // Cones are keyed by advisory ID, so only the newest advisory's cone is drawn.
                    val coneList2 = coneDictionary[advisory.id]
                    if (coneList2 != null) {
                        for (cone in coneList2) {
                            val position = getLatLngForCone(cone)

                            coneList.add(position)

                            // Find Min & Max Lat & Lng
                            if (position.latitude < coneMinLat) {
                                coneMinLat = position.latitude
                            }
                            if (position.longitude < coneMinLng) {
                                coneMinLng = position.longitude
                            }
                            if (position.latitude > coneMaxLat) {
                                coneMaxLat = position.latitude
                            }
                            if (position.longitude > coneMaxLng) {
                                coneMaxLng = position.longitude
                            }
                        }

                        // Only add if it's not an empty list
                        if (coneList.size > 0) {
                            conePolygons.add(
                                PolygonClusterItem("Cone-" + storm.id,
                                    "Cone " + storm.id,
                                    "This is Cone final", 0,
                                    coneMinLat, coneMinLng, coneMaxLat, coneMaxLng,
                                    PolygonOptions().addAll(coneList).fillColor(Constants.coneFillHex)
                                        .strokeColor(Constants.coneStrokeHex)
                                        .strokeWidth(2f)
                                )
                            )
                        }
                    }
                }
            }
        }

        // Add Investigation Cones
        if (canePreferences.showInvestigations()) {
            // Investigations are raw JSON, not Room entities, so the same steps are repeated
            // against the JSON fields.
            for (storm in investArray) {
                val coneList = ArrayList<LatLng>()

                var coneMinLat = 999.999 // Cone Min Lat
                var coneMinLng = 999.999 // Cone Min Long
                var coneMaxLat = -999.999 // Cone Max Lat
                var coneMaxLng = -999.999 // Cone Max Long

                val advisories = storm.optJSONArray("advisories")
                if (advisories != null) {
                    // Takes the last advisory in the array. An empty "advisories" array makes this
                    // throw.
                    val advisory = advisories.getJSONObject(advisories.length() - 1)
                    val cones = advisory.optJSONArray("cones")
                    if (cones != null) {
                        for (j in 0 until cones.length()) {
                            val cone = cones.getJSONObject(j)
                            val position = getLatLngForAdvisoryJSON(cone)

                            coneList.add(position)

                            // Find Min/Max Lat & Lng
                            if (position.latitude < coneMinLat) {
                                coneMinLat = position.latitude
                            }
                            if (position.longitude < coneMinLng) {
                                coneMinLng = position.longitude
                            }
                            if (position.latitude > coneMaxLat) {
                                coneMaxLat = position.latitude
                            }
                            if (position.longitude > coneMaxLng) {
                                coneMaxLng = position.longitude
                            }
                        }

                        // Only add if it's not an empty list
                        if (coneList.size > 0) {
                            // getString throws if the investigation JSON has no "id".
                            conePolygons.add(
                                PolygonClusterItem("Cone-" + storm.getString("id"),
                                    "Cone " + storm.getString("id"),
                                    "This is Cone final", 0,
                                    coneMinLat, coneMinLng, coneMaxLat, coneMaxLng,
                                    PolygonOptions().addAll(coneList).fillColor(Constants.coneFillHex)
                                        .strokeColor(Constants.coneStrokeHex)
                                        .strokeWidth(2f)
                                )
                            )
                        }
                    }
                }
            }
        }

        // Add Selected Storm Cones
        if (canePreferences.showSelectedStorms()) {
            for (storm in selectedStorms) {
                // Selected storms only get a cone while they are still active. Finished storms
                // have no forecast cone to show.
                if (isStormIdActive(storm.id)) {
                    val coneList = ArrayList<LatLng>()

                    var coneMinLat = 999.999 // Cone Min Lat
                    var coneMinLng = 999.999 // Cone Min Long
                    var coneMaxLat = -999.999 // Cone Max Lat
                    var coneMaxLng = -999.999 // Cone Max Long

                    val advisoryList = advisoryDictionary[storm.id]
                    if (advisoryList != null) {
                        val advisory = advisoryList.last()

                        val coneList2 = coneDictionary[advisory.id]
                        if (coneList2 != null) {
                            for (cone in coneList2) {
                                val position = getLatLngForCone(cone)

                                coneList.add(position)

                                // Find Min & Max Lat & Lng
                                if (position.latitude < coneMinLat) {
                                    coneMinLat = position.latitude
                                }
                                if (position.longitude < coneMinLng) {
                                    coneMinLng = position.longitude
                                }
                                if (position.latitude > coneMaxLat) {
                                    coneMaxLat = position.latitude
                                }
                                if (position.longitude > coneMaxLng) {
                                    coneMaxLng = position.longitude
                                }
                            }

                            // Only add if it's not an empty list
                            if (coneList.size > 0) {
                                conePolygons.add(
                                    PolygonClusterItem("Cone-" + storm.id,
                                        "Cone " + storm.id,
                                        "This is Cone final", 0,
                                        coneMinLat, coneMinLng, coneMaxLat, coneMaxLng,
                                        PolygonOptions().addAll(coneList).fillColor(Constants.coneFillHex)
                                            .strokeColor(Constants.coneStrokeHex)
                                            .strokeWidth(2f)
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Outlines for selected storms are not filtered by isStormIdActive, unlike cones. A storm in
     * both lists is processed in both loops.
     */
    fun rebuildOutline() {
        Constants.debug(Constants.debug_functions, "Function", "rebuildOutline()")

        outlineArray = mutableStateListOf()

        // Active Storms Outline
        if (canePreferences.showActiveStorms()) {
            // Active Storms
            for (storm in activeStorms) {
                val outlines = processOutline(storm)
                for (item in outlines) {
                    outlineArray.add(item)
                }
            }
        }

        // Selected Storms Outline
        if (canePreferences.showSelectedStorms()) {
            // Selected Storms
            for (storm in selectedStorms) {
                val outlines = processOutline(storm)
                for (item in outlines) {
                    outlineArray.add(item)
                }
            }
        }
    }

    /**
     * Works as a toggle: clicking the highlighted storm clears it, and clicking any other storm
     * makes it the highlight.
     */
    fun processHighlightedStorm(stormId: String) {
        Constants.debug(Constants.debug_functions, "Function", "processHighlightedStorm()")

        // Reset before either branch, so the old highlight track never survives a click.
        trackHighlight = mutableStateListOf()

        if (stormId == canePreferences.highlightedStormId()) {
            // Clicked on Currently Selected Storm
            // Clear
            highlightedStorms.clear()
            // An empty ID marks "nothing highlighted", so a later click on any storm goes to the
            // else branch.
            canePreferences.setHighlightedStormId("")
        } else {
            // Clicked on Unselected Storm
            canePreferences.setHighlightedStormId(stormId)
            resetHighlight()
        }
    }

    /**
     * Points are joined in the order of tracks, so callers must pass them in forecast order. With
     * an empty list the item still returns, carrying the ±999.99999 sentinel bounds.
     */
    fun buildFutureTrackForStorm(tracks: List<Track>, storm: Storm,
                                 color: Int, sust: Int): PolylineClusterItem {
        Constants.debug(Constants.debug_functions, "Function", "buildFutureTrackForStorm()")

        val track = ArrayList<LatLng>()

        // Sentinels beyond any valid coordinate, so the first track point always overwrites them.
        var trackMinLat = 999.99999 // Track Min Lat
        var trackMinLng = 999.99999 // Track Min Long
        var trackMaxLat = -999.99999 // Track Max Lat
        var trackMaxLng = -999.99999 // Track Max Long

        for (tempTrack in tracks) {
            val position = getLatLngForTrack(tempTrack)
            track.add(position)

            // Find Min & Max Lat & Lng
            if (position.latitude < trackMinLat) {
                trackMinLat = position.latitude
            }
            if (position.longitude < trackMinLng) {
                trackMinLng = position.longitude
            }
            if (position.latitude > trackMaxLat) {
                trackMaxLat = position.latitude
            }
            if (position.longitude > trackMaxLng) {
                trackMaxLng = position.longitude
            }
        }

        return PolylineClusterItem("Future-" + storm.id,
            "Future " + storm.id,
            storm.name, sust,
            trackMinLat, trackMinLng, trackMaxLat, trackMaxLng,
            PolylineOptions().addAll(track).width(5f).color(color).zIndex(0f)
        )
    }

    /**
     * Draws the storm's past path through every advisory position, in the dictionary's list order.
     * If the storm has no advisory list, the polyline is empty and the bounds keep their sentinel
     * values.
     */
    fun buildPolylineForStorm(storm: Storm, color: Int, sust: Int): PolylineClusterItem {
        Constants.debug(Constants.debug_functions, "Function", "buildPolylineForStorm()")

        val track = ArrayList<LatLng>()

        var trackMinLat = 999.99999 // Track Min Lat
        var trackMinLng = 999.99999 // Track Min Long
        var trackMaxLat = -999.99999 // Track Max Lat
        var trackMaxLng = -999.99999 // Track Max Long

        val advisoryList = advisoryDictionary[storm.id]
        if (advisoryList != null) {
            for (advisory in advisoryList) {
                val position = getLatLngForAdvisory(advisory)
                // Add Coords to Track
                track.add(position)

                // Find Min & Max Lat & Lng
                if (position.latitude < trackMinLat) {
                    trackMinLat = position.latitude
                }
                if (position.longitude < trackMinLng) {
                    trackMinLng = position.longitude
                }
                if (position.latitude > trackMaxLat) {
                    trackMaxLat = position.latitude
                }
                if (position.longitude > trackMaxLng) {
                    trackMaxLng = position.longitude
                }
            }
        }

        return PolylineClusterItem("Track-" + storm.id,
            "Track " + storm.id,
            storm.name, sust,
            trackMinLat, trackMinLng, trackMaxLat, trackMaxLng,
            PolylineOptions().addAll(track).width(5f).color(color).zIndex(0f)
        )
    }

    /**
     * Rebuilds logo polygons and markers: forecast logos for active storms and investigations,
     * then landfall triangles for selected storms.
     */
    fun rebuildStormLogos() {
        Constants.debug(Constants.debug_functions, "Function", "rebuildStormLogos()")

        logoPolygons = mutableStateListOf()
        logoMarkers = mutableStateListOf()

        // Active Storms
        if (canePreferences.showActiveStorms()) {
            for (storm in activeStorms) {
                val advisoryList = advisoryDictionary[storm.id]
                if (advisoryList != null) {
                    // The wind of the newest advisory picks the color passed in.
                    val advisory = advisoryList.last()
                    val color = Constants.getColorForWind(advisory.sust)
                    processStormLogo(storm, color)
                }
            }
        }

        // Add Investigation Markers
        if (canePreferences.showInvestigations()) {
            for (item in investArray) {
                // Investigations whose JSON buildStorm cannot turn into a Storm return null and
                // get no logo.
                val investStorm = buildStorm(item)
                if (investStorm != null) {
                    processStormLogo(
                        investStorm,
                        Constants.investHex
                    )
                }
            }
        }

        // Selected Storms
        if (canePreferences.showSelectedStorms()) {
            for (storm in selectedStorms) {
                processLandfallLogo(storm)
            }
        }
    }

    /**
     * Nothing is drawn unless isStormIdActive accepts the storm ID. This also applies to
     * investigations. The logo at the current advisory position is only added when color equals
     * investHex. Otherwise only the forecast track points get logos.
     */
    fun processStormLogo(storm: Storm, color: Int) {
        Constants.debug(Constants.debug_functions, "Function", "processStormLogo()")

        // Advisory Dictionary
        if (isStormIdActive(storm.id)) {
            val advisoryList = advisoryDictionary[storm.id]
            if (advisoryList != null) {
                val advisory = advisoryList.last()
                val advisoryPosition = getLatLngForAdvisory(advisory)
                val sust = advisory.sust
                if (color == Constants.investHex) {
                    addCaneLogo(
                        advisoryPosition,
                        (Constants.getCategoryShort(advisory.sust) + " @ "
                                + Constants.formattedWindSpeed(advisory.sust, canePreferences.prefUnitsIndex)),
                        futureDateString(dateForString(advisory.dateString)).toString(),
                        sust,
                        color
                    )
                }

                // Track Dictionary
                val trackList = trackDictionary[advisory.id]
                // Each forecast point gets a logo and a category outline. Both take their color
                // from that point's own wind, not the storm's current wind.
                if (trackList != null) {
                    for (track in trackList) {
                        val trackPosition = getLatLngForTrack(track)
                        val tsust = track.sust
                        val tcol = Constants.getCategoryColor(tsust)
                        addCaneLogo(
                            trackPosition,
                            (Constants.getCategoryShort(tsust) + " @ "
                                    + Constants.formattedWindSpeed(tsust, canePreferences.prefUnitsIndex)),
                            futureDateString(dateForString(track.dateString)).toString(),
                            tsust,
                            tcol
                        )
                        addCategoryOutline(
                            trackPosition,
                            (Constants.getCategoryShort(tsust) + " @ "
                                    + Constants.formattedWindSpeed(tsust, canePreferences.prefUnitsIndex)),
                            futureDateString(dateForString(track.dateString)).toString(),
                            tsust,
                            tcol
                        )
                    }
                }
            }
        }
    }

    /**
     * One triangle and one hidden marker for each recorded landfall of the storm. A storm with no
     * landfall entry draws nothing.
     */
    fun processLandfallLogo(storm: Storm) {
        Constants.debug(Constants.debug_functions, "Function", "processLandfallLogo()")

        // Landfall Dictionary
        val landfallList = landfallDictionary[storm.id]
        if (landfallList != null) {
            for (landfall in landfallList) {
                val position = getLatLngForLandfall(landfall)
                val sust = landfall.sust
                val color = Constants.getColorForWind(sust)
                addLandfallLogo(
                    position, storm.name + " Landfall",
                    "on " + landfallDateString(dateForString(landfall.dateString)),
                    sust,
                    color
                )
            }
        }
    }

    fun addLandfallLogo(
        point: LatLng,
        title: String,
        subtitle: String,
        sust: Int,
        color: Int
    ) {
        Constants.debug(Constants.debug_outline, "Logo",
            "addLandfallLogo:(" + point.latitude + "," + point.longitude + ")")

        val coords = ArrayList<LatLng>()

        // The JSON "y" becomes the latitude offset and "x" the longitude offset, whatever the
        // local names say. Both are divided by 10. Entries that are not objects are skipped.
        for (i in 0 until triangleArray.length()) {
            val latLng = triangleArray.optJSONObject(i)
            if (latLng != null) {
                val latitude = latLng.optDouble("x") / 10
                val longitude = latLng.optDouble("y") / 10
                // Change X value to adjust for vertical elongation by cosine of latitude
                coords.add(
                    LatLng(
                        point.latitude + longitude,
                        (point.longitude + latitude
                                / cos(Math.toRadians(point.latitude + longitude)))
                    )
                )
            }
        }

        // Polygon
        logoPolygons.add(
            PolygonClusterItem("Logo", title,
                subtitle, sust,
                point.latitude - 0.01, point.longitude - 0.01,
                point.latitude + 0.01, point.longitude + 0.01,
                PolygonOptions().addAll(coords).fillColor(Constants.sust999Hex)
                    .strokeColor(Constants.sust999Hex).strokeWidth(1f)
                    .zIndex(98f)
            )
        )

        // The marker carries the title and snippet but is created hidden.
        logoMarkers.add(
            MarkerOptions().position(point).title(title).snippet(subtitle)
                .visible(false)
                .icon(
                    setCustomMapIcon2(
                        title, subtitle,
                        Constants.getColorStringForWind(sust)
                    )
                )
        )
    }

    /**
     * Draws a white category ring behind a forecast point. The shape comes from circleObject,
     * keyed by the category color string.
     */
    fun addCategoryOutline(
        position: LatLng,
        title: String,
        subtitle: String,
        sust: Int,
        color: Int
    ) {
        Constants.debug(Constants.debug_functions, "Function", "addCaneLogo()")

        // Only winds of 39 and up get an outline
        if (sust < 39) return

        // Create New Track Coords
        val coords = ArrayList<LatLng>()

        // Build Cane Category Outline
        val outline = Constants.getCategoryColorString(sust)

        // If no outline exists for that color string, coords stays empty, but an empty polygon is
        // still added below.
        val outlines = circleObject.optJSONArray(outline)
        if (outlines != null) {
            Log.d("JSON", "Found JSON for sust=" + sust + " and outline=" + outline)

            for (i in 0 until outlines.length()) {
                val latLng = outlines.optJSONObject(i)
                if (latLng != null) {
                    // Same mapping as the triangle, but scaled by 1/2.5. Example: x = 1 at 60°
                    // latitude gives 0.4 / 0.5 = 0.8° of longitude.
                    val latitude = latLng.optDouble("x") / 2.5
                    val longitude = latLng.optDouble("y") / 2.5
                    // Change X value to adjust for vertical elongation by cosine of latitude
                    coords.add(
                        LatLng(
                            position.latitude + longitude,
                            position.longitude + latitude / cos(
                                Math.toRadians(
                                    position.latitude + longitude
                                )
                            )
                        )
                    )
                }
            }
        }

        // Polygon
        logoPolygons.add(
            PolygonClusterItem("Logo", title,
                subtitle, sust,
                position.latitude - 0.01, position.longitude - 0.01,
                position.latitude + 0.01, position.longitude + 0.01,
                PolygonOptions().addAll(coords).fillColor(Color.WHITE)
                    .strokeColor(Color.WHITE).strokeWidth(1f)
                    .zIndex(97f)
            )
        )
    }

}
