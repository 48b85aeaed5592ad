package com.rallatra.cane

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapType
import com.rallatra.cane.room.Advisory
import com.rallatra.cane.room.AdvisoryDao
import com.rallatra.cane.room.Storm
import com.rallatra.cane.room.Track
import com.rallatra.cane.util.Constants
import java.net.URL
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

class CaneMapViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var advisoryDao: AdvisoryDao

    private val canePreferences: CanePreferences

    private lateinit var syncCount: AtomicInteger
    private lateinit var activeCount: AtomicInteger

    private lateinit var highlightedStorms: SnapshotStateList<Storm>
    private lateinit var activeStorms: SnapshotStateList<Storm>

    private lateinit var advisoryDictionary: SnapshotStateMap<String, List<Advisory>>
    private lateinit var trackDictionary: SnapshotStateMap<String, List<Track>>

    lateinit var circleObject: JSONObject
        private set
    lateinit var circleArray: JSONArray
        private set
    lateinit var logoJSONArray: JSONArray
        private set

    lateinit var triangleArray: JSONArray
        private set
    lateinit var investArray: SnapshotStateList<JSONObject>
        private set

    lateinit var catalogYears: SnapshotStateList<Int>
        private set
    lateinit var catalogDetails: SnapshotStateList<JSONObject>
        private set
    lateinit var catalogStorms: SnapshotStateList<String>
        private set

    val state: MutableState<MapState>
    lateinit var trackPolylines: SnapshotStateList<PolylineClusterItem>
        private set
    lateinit var trackHighlight: SnapshotStateList<PolylineClusterItem>
        private set
    lateinit var outlineArray: SnapshotStateList<PolygonClusterItem>
        private set

    lateinit var conePolygons: SnapshotStateList<PolygonClusterItem>
        private set
    lateinit var logoPolygons: SnapshotStateList<PolygonClusterItem>
        private set
    lateinit var categoryPolygons: SnapshotStateList<PolygonClusterItem>
        private set

    lateinit var logoMarkers: SnapshotStateList<MarkerOptions>
        private set

    var userLocationEnabled : MutableState<Boolean> = mutableStateOf(false)
    lateinit var mapProperties : MutableState<MapProperties>

    private var lastRefresh = 0L
    
    fun setScaleButtonWasTapped(newValue: Boolean) {
        Constants.debug(Constants.debug_functions, "Function", "setScaleButtonWasTapped()")
        val prevState = state.value.defensiveCopy()
        prevState.scaleButtonWasTapped = newValue
        state.value = prevState
    }


    /**
     * Assigns a new value rather than changing fields of the current one, because a MutableState
     * notifies its readers only when state.value is assigned.
     */
    private fun setMapBounds(bounds: LatLngBounds) {
        Constants.debug(Constants.debug_functions, "Function", "setMapBounds()")
        val prevState = state.value.defensiveCopy()
        prevState.mapBounds = bounds
        state.value = prevState
    }

    /**
     * Chooses the camera bounds. A one-shot forced focus takes priority. Next comes the
     * highlighted storm's advisories and tracks, then all track polylines and outline polygons. If
     * there are too few points, the default bounds are used.
     */
    fun updateLatLngBounds() {
        Constants.debug(Constants.debug_functions, "Function", "updateLatLngBounds()")
        var entryCount = 0

        // The force flag is cleared once applied, so the next call falls through to the
        // storm-based bounds.
        if (canePreferences.forceBoundsFocus()) {
            setMapBounds(Constants.defaultBounds)
            canePreferences.setForceBoundsFocus(false)
        } else {
            // A category only counts when its preference is on and it has data. If neither counts,
            // the default bounds are used.
            val showActive = canePreferences.showActiveStorms() && (activeStorms.size > 0)
            val showInvestigations = canePreferences.showInvestigations() && !investArray.isEmpty()
            val showStorms = showActive || showInvestigations
            // Each point becomes the four corners of a box padded by delta on each side. With
            // delta 0.5, an advisory at (25.0, -80.0) adds (24.5, -80.5), (24.5, -79.5), (25.5,
            // -79.5) and (25.5, -80.5).
            val delta = Constants.defaultOffset
            if (showStorms) {
                val latLongBuilder = LatLngBounds.Builder()
                var highLightStormId = ""

                if (highlightedStorms.isNotEmpty()) {
                    highLightStormId = highlightedStorms.first().id
                }
                // The highlight path needs both a stored highlight preference and a non-empty
                // highlightedStorms list. Otherwise it frames every track and outline.
                if ((canePreferences.highlightedStormId() != "") && (highLightStormId != "")) {

                    val urlStormId = if (highlightedStorms.isNotEmpty()) { highlightedStorms.first().id    } else { ""}
                    val entries = advisoryDictionary[urlStormId]
                    entries?.let { safeEntries ->
                        for (entry in safeEntries) {
                            val ll = getLatLngForAdvisory(entry)
                            Constants.debug(
                                Constants.debug_bounds,
                                "Bounds",
                                "Highlight.advisory.id:coord=(${ll.latitude},${ll.longitude})"
                            )
                            latLongBuilder.include(
                                LatLng(
                                    ll.latitude - delta,
                                    ll.longitude - delta
                                )
                            )
                            latLongBuilder.include(
                                LatLng(
                                    ll.latitude - delta,
                                    ll.longitude + delta
                                )
                            )
                            latLongBuilder.include(
                                LatLng(
                                    ll.latitude + delta,
                                    ll.longitude + delta
                                )
                            )
                            latLongBuilder.include(
                                LatLng(
                                    ll.latitude + delta,
                                    ll.longitude - delta
                                )
                            )
                            entryCount += 4
                        }
                        // Tracks are looked up by the id of the final advisory in the storm's
                        // list, not by the storm id.
                        val tracks = trackDictionary[safeEntries.last().id]
                        tracks?.let { tracksSafe ->
                            for (track in tracksSafe) {
                                val ll = getLatLngForTrack(track)
                                Constants.debug(
                                    Constants.debug_bounds,
                                    "Bounds",
                                    "Highlight.track.id:coord=(${ll.latitude},${ll.longitude})"
                                )
                                latLongBuilder.include(
                                    LatLng(
                                        ll.latitude - delta,
                                        ll.longitude - delta
                                    )
                                )
                                latLongBuilder.include(
                                    LatLng(
                                        ll.latitude - delta,
                                        ll.longitude + delta
                                    )
                                )
                                latLongBuilder.include(
                                    LatLng(
                                        ll.latitude + delta,
                                        ll.longitude + delta
                                    )
                                )
                                latLongBuilder.include(
                                    LatLng(
                                        ll.latitude + delta,
                                        ll.longitude - delta
                                    )
                                )
                                entryCount += 4
                            }
                        }
                    }
                } else {
                    // Each polyline contributes its own min/max box, padded the same way as single
                    // points.
                    for (trackPolyline in trackPolylines) {
                        Constants.debug(
                            Constants.debug_bounds,
                            "Bounds",
                            "Outline:min=(${trackPolyline.minLatitude},${trackPolyline.minLongitude})"
                        )
                        Constants.debug(
                            Constants.debug_bounds,
                            "Bounds",
                            "Outline:max=(${trackPolyline.maxLatitude},${trackPolyline.maxLongitude})"
                        )
                        latLongBuilder.include(
                            LatLng(
                                trackPolyline.minLatitude - delta,
                                trackPolyline.minLongitude - delta
                            )
                        )
                        latLongBuilder.include(
                            LatLng(
                                trackPolyline.minLatitude - delta,
                                trackPolyline.maxLongitude + delta
                            )
                        )
                        latLongBuilder.include(
                            LatLng(
                                trackPolyline.maxLatitude + delta,
                                trackPolyline.maxLongitude + delta
                            )
                        )
                        latLongBuilder.include(
                            LatLng(
                                trackPolyline.maxLatitude + delta,
                                trackPolyline.minLongitude - delta
                            )
                        )
                        entryCount += 4
                    }
                    for (outline in outlineArray) {
                        val uTitle = outline.title.uppercase()
                        // Only polygons whose title starts with "OUTLINE", in any letter case,
                        // widen the bounds.
                        if (uTitle.startsWith("OUTLINE")) {
                            Constants.debug(
                                Constants.debug_bounds,
                                "Bounds",
                                "Outline:min=(${outline.minLatitude},${outline.minLongitude})"
                            )
                            Constants.debug(
                                Constants.debug_bounds,
                                "Bounds",
                                "Outline:max=(${outline.maxLatitude},${outline.maxLongitude})"
                            )
                            latLongBuilder.include(
                                LatLng(
                                    outline.minLatitude - delta,
                                    outline.minLongitude - delta
                                )
                            )
                            latLongBuilder.include(
                                LatLng(
                                    outline.minLatitude - delta,
                                    outline.maxLongitude + delta
                                )
                            )
                            latLongBuilder.include(
                                LatLng(
                                    outline.maxLatitude + delta,
                                    outline.maxLongitude + delta
                                )
                            )
                            latLongBuilder.include(
                                LatLng(
                                    outline.maxLatitude + delta,
                                    outline.minLongitude - delta
                                )
                            )
                            entryCount  += 4
                        }
                    }
                    // Only the overview path sets this flag. The highlight path leaves it as it
                    // was.
                    setScaleButtonWasTapped(true)
                }
                // Every included point adds 4, so more than 4 means at least two padded boxes went
                // in. One box or none falls back to the default bounds. This also keeps build()
                // from running on an empty builder, which throws IllegalStateException.
                if (entryCount > 4) {
                    val bounds = latLongBuilder.build()
                    setMapBounds(bounds)
                } else { // Back to default image
                    setMapBounds(Constants.defaultBounds)
                }
            } else { // Back to default image
                setMapBounds(Constants.defaultBounds)
            }
        }
    }

    /**
     * Both branches differ only in map type, hybrid or satellite. The my-location layer follows
     * the GPS permission preference. The user-location flag is refreshed first from its own
     * preference.
     */
    fun updateMapProperties() {
        Constants.debug(Constants.debug_functions, "Function", "updateMapProperties()")
        userLocationEnabled.value = canePreferences.userLocationEnabled()
        if (canePreferences.showHybridMap()) {
            // mapProperties is replaced with a new MutableState object rather than having its
            // value set.
            mapProperties = mutableStateOf(
                MapProperties(
                    isBuildingEnabled = false,
                    isIndoorEnabled = false,
                    isMyLocationEnabled = canePreferences.hasGrantedGPSPermissions(),
                    isTrafficEnabled = false,
                    mapStyleOptions = null,
                    mapType = MapType.HYBRID,
                    latLngBoundsForCameraTarget = null,
                )
            )
        } else {
            mapProperties = mutableStateOf(
                MapProperties(
                    isBuildingEnabled = false,
                    isIndoorEnabled = false,
                    isMyLocationEnabled = canePreferences.hasGrantedGPSPermissions(),
                    isTrafficEnabled = false,
                    mapStyleOptions = null,
                    mapType = MapType.SATELLITE,
                    latLngBoundsForCameraTarget = null
                )

            )
        }
    }

    /**
     * syncCount doubles as a busy counter. A new pass starts only when it is zero, so a sync is
     * skipped while background fetches that incremented it are still running.
     */
    fun syncJSONData() {
        Constants.debug(Constants.debug_functions, "Function", "syncJSONData()")
        if (syncCount.get() == 0) {
            syncCount.incrementAndGet()
            getInvest()
            // getActive only launches its work, so the decrement below happens before its network
            // fetches finish. Those fetches hold syncCount through their own increments.
            getActive()
            // Wall-clock milliseconds of the last sync start. It stays 0 until the first sync.
            lastRefresh = Date().time
            rebuildTitleString()
            syncCount.decrementAndGet()
        }
        // Clamps the counter back to zero if unbalanced decrements ever drive it negative.
        if (syncCount.get() < 0) {
            syncCount.set(0)
        }
    }

    fun getDeviceLocation(fusedLocationProviderClient : FusedLocationProviderClient) {
        Constants.debug(Constants.debug_functions, "Function", "getDeviceLocation()")
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            // Reading lastLocation without location permission throws SecurityException, which is
            // caught below and only logged.
            val locationResult = fusedLocationProviderClient.lastLocation
            locationResult.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Store the device's last known location in the map state.
                    state.value = state.value.copy(
                        lastKnownLocation = task.result
                    )
                    // The coordinates are persisted, and the refresh flag asks for the map
                    // properties to be rebuilt with the new position.
                    canePreferences.setUserLat(task.result.latitude)
                    canePreferences.setUserLng(task.result.longitude)
                    canePreferences.setMapPropertiesneedsRefresh(true)
                }
            }
        } catch (e: SecurityException)  {
            Constants.debug(
                Constants.debug_always,
                "EXCEPTION",
                "getDeviceLocation:${e.message}"
            )
        }
    }

    fun getActive() {
        Constants.debug(Constants.debug_functions, "Function", "getActive()")
        // viewModelScope.launch runs on the main dispatcher. The network work therefore happens on
        // the plain Thread started inside getActiveSuspend.
        viewModelScope.launch {
            getActiveSuspend()
        }
    }
    suspend fun getActiveSuspend() {
        Constants.debug(Constants.debug_functions, "Function", "getActiveSuspend()")
        // activeCount marks an active fetch in progress. A call that finds it non-zero does
        // nothing.
        if (activeCount.get() == 0) {
            Thread {

                activeCount.incrementAndGet()

                try {

                    val ts = Date().time
                    Constants.debug(Constants.debug_sync, "Sync", "New Active File Call")
                    // The timestamp parameter gives every request a distinct URL, so an
                    // intermediate cache cannot return an earlier copy.
                    val url = URL("https://service.stormtracker.example/active2.js?uniq=$ts")

                    // readText is blocking network I/O. It must stay on this background thread,
                    // because Android rejects network calls on the main thread.
                    val text = url.readText()
                    val jSonArray = JSONArray(text)
                    Constants.debug(Constants.debug_sync, "Sync", "New ActiveStorms File")
                    for (i in 0 until jSonArray.length()) {
                        val jObject = jSonArray.optJSONObject(i)
                        jObject?.let {
                            val uniq = jObject.optString("file") ?: ""
                            Constants.debug(Constants.debug_sync, "Sync", "Advisory Data:$i:$uniq")
                            val maxAdv = jObject.optString("advisory") ?: ""
                            // Each entry's storm file is fetched in turn. An exception from one
                            // aborts the remaining entries, since the catch is outside the loop.
                            processStormURL(uniq, maxAdv)
                        }
                    }
                    //adds Zone and Outline also checks SPC catalog
                    Thread {
                        // Holds syncCount for the outline fetch so syncJSONData will not start a
                        // new pass meanwhile. The decrement sits after the catch, so it runs on
                        // failure too.
                        syncCount.incrementAndGet()
                        // now get outline
                        try {
                            val ts2 = Date().time
                            val urlOutlineData =
                                URL("https://service.stormtracker.example/outlines2.js?uniq=$ts2")
                            val textOutlineData = urlOutlineData.readText()
                            val breakLine = "01234567890abcedf"
                            var outlineJSONString = "[{'issue':'${Date()}','outline':1,$breakLine]"
                            var xmlZoneData = textOutlineData

                            val fDataLoc = textOutlineData.indexOf("}}")
                            if (fDataLoc > 0) {
                                val outlineStr = xmlZoneData.substring(256, fDataLoc + 2)
                                val zoneStr = xmlZoneData.substring(256, fDataLoc + 2)
                                outlineJSONString = "{'outline':'$outlineStr','zone':'$zoneStr','id':'${Date()}','issue':'${Date()}'},$breakLine]"
                            }
                            val json = JSONArray(outlineJSONString)
                            for (i in 0 until json.length()) {
                                val jObject = json.optJSONObject(i)
                                jObject?.let {
                                    val outlineStr: String = jObject.optString("outline") ?: ""
                                    val zoneStr: String = jObject.optString("zone") ?: ""
                                    val issue: String = jObject.optString("issue") ?: ""
                                    val idStr: String = jObject.optString("id") ?: ""
                                    Constants.debug(
                                        Constants.debug_sync,
                                        "Sync",
                                        "Outline issue:$issue:$i:id:$idStr"
                                    )
                                    val jsObj: JSONObject =
                                        JSONObject("{'outline':'$outlineStr','zone':'$zoneStr'}}}}")
                                    Constants.debug(
                                        Constants.debug_sync,
                                        "Sync",
                                        "New Outline Data"
                                    )

                                    processZoneArray(jsObj, idStr)
                                    processOutlineArray(jsObj, idStr)
                                    // getCatalogThread is a suspend function, so it is driven by
                                    // runBlocking on its own thread rather than blocking this one.
                                    Thread {
                                        // Start a function coroutine and wait for it to complete
                                        runBlocking {
                                            getCatalogThread()
                                        }
                                    }.start()
                                }
                            }
                        } catch (e: Exception) {
                            Constants.debug(
                                Constants.debug_always,
                                "EXCEPTION",
                                "CATCH2:Could not parse outlines2.js malformed JSON: $e"
                            )
                            e.message?.let { Constants.debug(Constants.debug_always, "JSON", it) }
                        }
                        syncCount.decrementAndGet()

                    }.start()

                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "EXCEPTION",
                        "CATCH:Could not parse active2.js malformed JSON: $e"
                    )
                    e.message?.let { Constants.debug(Constants.debug_always, "JSON", it) }

                }

                // Runs whether or not the fetch failed, so a failure never leaves activeCount
                // stuck above zero. The outline thread may still be running after this point.
                activeCount.decrementAndGet()
                // The refresh flag is raised even after a failed fetch.
                canePreferences.setManagerNeedsRefresh(true)
            }.start()

        }
    }


    suspend fun getCatalogThread() {
        Constants.debug(Constants.debug_functions, "Function", "getCatalogThread()")
        // The catalog is fetched only while an active fetch holds activeCount above zero.
        // Otherwise the call only logs.
        if (activeCount.get() > 0) {
            Thread {
                syncCount.incrementAndGet()
                try {
                    // Pull the storm details from active catalog to fill gaps in the sync
                    val ts = Date().time
                    val urlDrawCatalog =
                        URL("https://service.stormtracker.example/catalog2.js?uniq=$ts&user=${canePreferences.userUUID()}&p=a")
                    val textDrawCatalog = urlDrawCatalog.readText()
                    val jSonObject = JSONObject(textDrawCatalog)

                    val detailsArray: JSONArray? = jSonObject.optJSONArray("details")

                    if (detailsArray != null) {
                        Constants.debug(Constants.debug_sync, "Sync", "activeIds.clear")
                        Constants.debug(
                            Constants.debug_sql,
                            "Room",
                            "detail:count=" + detailsArray.length()
                        )
                        for (i in 0 until detailsArray.length()) {

                            val jObject = detailsArray.optJSONObject(i)
                            jObject?.let {
                                val maxAdv: String =
                                    jObject.optString("advisory") ?: ""
                                // Each detail entry is processed the same way as an entry from
                                // active2.js: storm file plus newest advisory.
                                jObject.optString("file")?.let { stormFile ->
                                    Constants.debug(
                                        Constants.debug_sql,
                                        "Room",
                                        "detail:stormFile:$stormFile"
                                    )
                                    processStormURL(stormFile, maxAdv)
                                }

                            }
                        }
                    }
                    Constants.debug(Constants.debug_sql, "Room", "End of Catalog")
                } catch (e: Exception) {
                    Constants.debug(
                        Constants.debug_always,
                        "EXCEPTION",
                        "CATCH:Could not parse active2.js malformed JSON: $e"
                    )
                    e.message?.let { Constants.debug(Constants.debug_always, "JSON", it) }
                }
                // Released after the catch, so a failed catalog fetch still frees the sync
                // counter.
                syncCount.decrementAndGet()
                canePreferences.setManagerNeedsRefresh(true)
            }.start()
        } else {
            Constants.debug(
                Constants.debug_never,
                "Gamma",
                "Cannot get catalog until active sync has completed..."
            )
        }
    }

    /**
     * Does blocking network I/O and a Room query, so it must be called from a background thread.
     * Network and JSON errors are not caught here. They propagate to the caller.
     */
    private fun processStormURL(stormFile: String, maxAdv: String) {
        Constants.debug(Constants.debug_functions, "Function", "processStormURL(${stormFile})")

        val urlStorm = URL("https://service.stormtracker.example/$stormFile")
        val textStorm = urlStorm.readText()
        val stormObj: JSONObject = JSONObject(textStorm)
        Constants.debug(Constants.debug_sync, "Sync", "GOT stormObj")
        var uniqId = ""
        var newMax = true
        // Only re-add the storm when the stored newest advisory differs from the given one
        stormObj.optString("id")?.let { idString ->
            uniqId = idString
            // When no advisory is stored for the storm, "unknown" is compared instead. A storm
            // with no stored advisories is therefore added unless maxAdv is literally "unknown".
            val storedMax = advisoryDao.getMaxAdvisoryForStorm(idString) ?: "unknown"
            newMax = (storedMax != maxAdv)
        }
        val date = Date()
        // newMax starts true. If the comparison above does not run, the storm is added.
        if (newMax) {
            Constants.debug(
                Constants.debug_sql,
                "Room2",
                "processStormURL Forcing Add Storm:$uniqId:"
            )
            preAddStorm(stormObj)
        }
    }


    init {
        Constants.debug(Constants.debug_functions, "Function", "CaneMapViewModel Init")
        // Preferences and all the lists must be assigned before updateMapProperties and
        // updateLatLngBounds run below. Those read them, and reading an unassigned lateinit
        // property throws.
        canePreferences = CanePreferences(application)

        syncCount = AtomicInteger(0)
        activeCount = AtomicInteger(0)


        highlightedStorms = mutableStateListOf()
        activeStorms = mutableStateListOf()
        
        outlineArray = mutableStateListOf()
        
        advisoryDictionary = mutableStateMapOf()
        trackDictionary = mutableStateMapOf()
        
        investArray = mutableStateListOf()

        catalogYears = mutableStateListOf()
        catalogDetails = mutableStateListOf()
        catalogStorms = mutableStateListOf()

        state = mutableStateOf(MapState())
        trackPolylines = mutableStateListOf()
        trackHighlight = mutableStateListOf()
        conePolygons = mutableStateListOf()
        logoPolygons = mutableStateListOf()
        categoryPolygons = mutableStateListOf()

        logoMarkers = mutableStateListOf()

        // advisoryDao is not assigned until after these calls, so neither may touch the database.
        updateMapProperties()
        updateLatLngBounds()
        
        // With no migration path for a schema change, the database is dropped and recreated,
        // losing stored storms. MIGRATION_41_42 keeps data across that one step.
        val db = Room.databaseBuilder(
            application ?: throw java.lang.IllegalStateException(),
            CANEDatabase::class.java,
            "cane-database-rc4"
        ).fallbackToDestructiveMigration()
        .addMigrations(MIGRATION_41_42)
            .build()
        advisoryDao = db.advisoryDao()


    }

}
