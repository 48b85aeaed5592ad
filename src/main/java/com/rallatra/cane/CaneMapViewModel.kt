package com.rallatra.cane

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapType
import com.rallatra.cane.room.Advisory
import com.rallatra.cane.room.AdvisoryDao
import com.rallatra.cane.room.Cone
import com.rallatra.cane.room.ConeDao
import com.rallatra.cane.room.Landfall
import com.rallatra.cane.room.LandfallDao
import com.rallatra.cane.room.Storm
import com.rallatra.cane.room.StormDao
import com.rallatra.cane.room.StormDatabase
import com.rallatra.cane.room.StormRepository
import com.rallatra.cane.room.Track
import com.rallatra.cane.room.TrackDao
import com.rallatra.cane.room.Warning
import com.rallatra.cane.room.WarningDao
import com.rallatra.cane.util.Constants
import com.rallatra.cane.util.Constants.Companion.debug
import com.rallatra.cane.util.Constants.Companion.debug_always
import com.rallatra.cane.util.Constants.Companion.debug_functions
import com.rallatra.cane.util.Constants.Companion.debug_outline
import com.rallatra.cane.util.Constants.Companion.debug_sync
import com.rallatra.cane.util.Constants.Companion.debug_time
import com.rallatra.cane.util.Constants.Companion.getColorForWind
import com.rallatra.cane.util.Constants.Companion.highlightHex
import com.rallatra.cane.util.Constants.Companion.investHex
import com.rallatra.cane.util.Constants.Companion.trackHex
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Map screen state is kept in Compose snapshot types, so UI reading these fields recomposes when
 * they change. As an AndroidViewModel, it outlives configuration changes.
 *
 * Holds the storm, advisory, cone, track and landfall data plus the map shapes built from them.
 * Each rebuild method replaces its output list with a new one instead of clearing it, so any
 * holder of the previous list keeps the old contents.
 */
class CaneMapViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Every preference read and write in this class goes through this object; it is built from the
     * application context, so it holds no reference to an Activity.
     */
    val canePreferences = CanePreferences(application.applicationContext)
    /**
     * Drives the intro walkthrough; init sets it from the stored version id, and turnOnWalkthrough
     * and turnOffWalkthrough flip it together with the matching preference so the two stay equal.
     */
    var showIntro: MutableState<Boolean> = mutableStateOf(false)
    var showQuickAddDialog: MutableState<Boolean> = mutableStateOf(false)
    var showOnThisDayDialog: MutableState<Boolean> = mutableStateOf(false)
    /**
     * The database comes from StormDatabase.getInstance and each DAO is fetched once here; every
     * Room read and write in this class goes through these fields or through
     * stormRepository.stormDao.
     */
    private var stormDatabase: StormDatabase = StormDatabase.getInstance(application)
    private var stormDao: StormDao = stormDatabase.stormDao()
    private var advisoryDao: AdvisoryDao = stormDatabase.advisoryDao()
    private var coneDao: ConeDao = stormDatabase.coneDao()
    private var trackDao: TrackDao = stormDatabase.trackDao()
    private var warningDao: WarningDao = stormDatabase.warningDao()
    private var landfallDao: LandfallDao = stormDatabase.landfallDao()
    // Storm Dictionaries
    var highlightedStorms: SnapshotStateList<Storm> = mutableStateListOf()
    /**
     * Storms whose ids are in the stored active id list and that exist in Room; only
     * rebuildDictionaries fills it, and the rebuild methods, updateLatLngBounds, resetHighlight
     * and the title code read it.
     */
    var activeStorms: SnapshotStateList<Storm> = mutableStateListOf()
    /**
     * Filled by rebuildDictionaries from the stored selected id list, and only while
     * showSelectedStorms is on; removeStormIdFromDictionary also removes entries from it.
     */
    var selectedStorms: SnapshotStateList<Storm> = mutableStateListOf()
    /**
     * Keyed by storm id; holds only the ids rebuildDictionaries processed and found in Room.
     */
    var stormDictionary: SnapshotStateMap<String, Storm> = mutableStateMapOf()
    /**
     * Keyed by storm id, holding the list getAdvisoriesForStormId returns; code that needs the
     * current advisory takes the last element, and buildPolylineForStorm and processOutline walk
     * the list in its stored order.
     */
    var advisoryDictionary: SnapshotStateMap<String, List<Advisory>> = mutableStateMapOf()
    /**
     * Keyed by advisory id, not storm id, and filled only for the latest advisory of each
     * processed storm, so a lookup with an older advisory id finds nothing.
     */
    var coneDictionary: SnapshotStateMap<String, List<Cone>> = mutableStateMapOf()
    /**
     * Keyed like coneDictionary: the latest advisory id of each processed storm maps to its
     * forecast track points.
     */
    var trackDictionary: SnapshotStateMap<String, List<Track>> = mutableStateMapOf()
    /**
     * Same keying as coneDictionary, holding the latest advisory's warnings.
     */
    var warningDictionary: SnapshotStateMap<String, List<Warning>> = mutableStateMapOf()
    /**
     * Keyed by storm id; processLandfallLogo reads it to place the landfall triangles of selected
     * storms.
     */
    var landfallDictionary: SnapshotStateMap<String, List<Landfall>> = mutableStateMapOf()
    /**
     * Counts fetches still in progress. Each fetch increments it on entry and decrements it after
     * its try/catch, so a failed fetch still releases its count.
     * Increments and reads are atomic across threads without locking.
     */
    var syncCount = AtomicInteger(0)
    /**
     * Gate for the active-storm fetch: getActiveSuspend starts its thread only while this is 0 and
     * the thread lowers it when done, and getCatalogThread runs only while it is above 0.
     */
    var activeCount = AtomicInteger(0)
    var showUserLocation: MutableState<Boolean> = mutableStateOf(canePreferences.showUserLocation())
    /**
     * Milliseconds since the epoch, starting at 0 until the active fetch thread writes its finish
     * time.
     */
    var lastSync: Long = Date(0L).time
    /**
     * Set by syncJSONData when it launches the fetches, not when they complete.
     */
    var lastRefresh: Long = Date(0L).time
    val showHybridMap: MutableState<Boolean> = mutableStateOf(canePreferences.showHybridMap())
    /**
     * Kept in step with MapState.scaleButtonWasTapped by setScaleButtonWasTapped.
     */
    val scaleButtonWasTapped: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Written by init and rebuildTitleString; the private setter keeps other classes from changing
     * it.
     */
    var titleString by mutableStateOf("CaneApp")
        private set
    /**
     * Written through newMapBounds, which also copies the bounds into MapState; init assigns it
     * directly once before the second init block calls newMapBounds.
     */
    var mapBounds: LatLngBounds by mutableStateOf(Constants.defaultBounds)
        private set
    // Logo shapes: category outlines keyed by color string, and the landfall triangle
    private var circleObject = JSONObject()
    /**
     * Unit-circle points for the outline builders. Their index wrap subtracts the length only
     * once, and they add up to 18 plus 35 to a found index, so the array must hold more than 52
     * points or getJSONObject throws.
     */
    private var circleArray = JSONArray()
    /**
     * Outline points of the storm logo, read by addCaneLogo.
     */
    private var logoJSONArray = JSONArray()
    /**
     * Points of the landfall triangle, read by addLandfallLogo.
     */
    private var triangleArray = JSONArray()
    // Investigation Objects
    var investArray = mutableStateListOf<JSONObject>()
        private set
    private var catalogYears: SnapshotStateList<Int> = mutableStateListOf()
    private var catalogDetails: SnapshotStateList<JSONObject> = mutableStateListOf()
    private var catalogStorms: SnapshotStateList<String> = mutableStateListOf()
    /**
     * MapState is replaced rather than changed in place: each writer copies the current value and
     * assigns the copy, so readers of state see a new object on every change.
     */
    private val state: MutableState<MapState> = mutableStateOf(MapState(null))
    // Polyline and Markers. Each rebuild assigns a new list; the holders are state, so the map view's
    // MapEffects, keyed on these lists, see every rebuilt one.
    var trackPolylines: SnapshotStateList<PolylineClusterItem> by mutableStateOf(mutableStateListOf())
        private set
    var trackHighlight: SnapshotStateList<PolylineClusterItem> by mutableStateOf(mutableStateListOf())
        private set
    var outlineArray: SnapshotStateList<PolygonClusterItem> by mutableStateOf(mutableStateListOf())
        private set
    var conePolygons: SnapshotStateList<PolygonClusterItem> by mutableStateOf(mutableStateListOf())
        private set
    var logoPolygons: SnapshotStateList<PolygonClusterItem> by mutableStateOf(mutableStateListOf())
        private set
    private var categoryPolygons: SnapshotStateList<PolygonClusterItem> = mutableStateListOf()
    var logoMarkers: SnapshotStateList<MarkerOptions> by mutableStateOf(mutableStateListOf())
        private set
    /**
     * Refreshed from the preference by updateMapProperties; the map properties themselves take the
     * location setting from the GPS permission preference instead.
     */
    private var userLocationEnabled: MutableState<Boolean> = mutableStateOf(canePreferences.userLocationEnabled())
    /**
     * Starts as HYBRID with location taken from the stored preference; updateMapProperties, called
     * from the second init block, replaces it straight away.
     */
    var mapProperties: MutableState<MapProperties> = mutableStateOf(
        MapProperties(
            isMyLocationEnabled = canePreferences.userLocationEnabled(),
            mapType = MapType.HYBRID
        )
    )
    /**
     * Only its stormDao is used, by rebuildDictionaries.
     */
    private var stormRepository = StormRepository(stormDatabase.stormDao())
    var showAll = true
    // Zone and outline text of the latest outlines2.js, kept by processZoneArray and
    // processOutlineArray
    var zoneData = ""
        private set
    var outlineData = ""
        private set

    /**
     * Runs on every construction: it counts the run and resets the stored user position to 0,0
     * until getDeviceLocation stores a real fix.
     */
    init {
        val versionId = canePreferences.getVersionId()
        canePreferences.incrementAppRunCount()
        canePreferences.setUserLat(0.0)
        canePreferences.setUserLng(0.0)
        if (versionId == "") {
            // First run: set up default preferences
            Constants.debug(
                Constants.debug_always, "App",
                "CaneApp run count=" + canePreferences.getAppRunCount() + ": Initializing...."
            )
            canePreferences.setVersionId(Constants.VERSION_ID)
            showIntro.value = true
            canePreferences.setShowIntro(true)
            canePreferences.setShowActiveStorms(true)
            canePreferences.setShowInvestigations(false)
            canePreferences.setShowSelectedStorms(false)
            canePreferences.setPrefUnits("Miles")
            canePreferences.setAllowsNotifications(true)
            canePreferences.setShowUserLocation(true)
            canePreferences.setShowHybridMap(true)
            showHybridMap.value = true
            // A fresh random id is stored on first run; the second check at the end of this block
            // covers a stored version that never got one.
            val uuid = UUID.randomUUID().toString()
            canePreferences.setShareGenericId(true)
            canePreferences.setUserUUID(uuid)
        } else {
            // A later run keeps every stored preference and only hides the intro.
            showIntro.value = false
            canePreferences.setShowIntro(false)
            Constants.debug(
                Constants.debug_always, "App",
                "CaneApp run count=" + canePreferences.getAppRunCount()
            )
            if (versionId != Constants.VERSION_ID) {
                Constants.debug(Constants.debug_always, "App", "Database needs to be updated...")
            }
            if (versionId != "" && versionId != Constants.VERSION_ID) {
                Constants.debug(
                    Constants.debug_always, "App",
                    "CaneApp Version has changed. Updating accordingly..."
                )
            }
        }
        Constants.debug(Constants.debug_never, "App", "CaneApp starting...")
        // Assigned directly here; the second init block's updateLatLngBounds writes it again
        // through newMapBounds.
        mapBounds = Constants.defaultBounds
        // Shapes for the circle, logo and triangle overlays
        val circleText = application.assets.open("circle.js").bufferedReader().use { it.readText() }
        circleObject = JSONObject(circleText)
        // optJSONArray returns null for a missing key, so any absent shape keeps its empty array
        // and the code that draws it adds no points.
        circleObject.optJSONArray("circles")?.let { circleArray = it }
        circleObject.optJSONArray("cane")?.let { logoJSONArray = it }
        circleObject.optJSONArray("triangle")?.let { triangleArray = it }
        titleString = "Welcome to CaneApp"
        // Setting forceBoundsFocus here makes the updateLatLngBounds call in the next init block
        // apply the default bounds and clear the flag, whatever data is loaded.
        canePreferences.setManagerNeedsRefresh(true)
        canePreferences.setForceBoundsFocus(true)
        val userUUID = canePreferences.userUUID()
        val newUUID = UUID.randomUUID().toString()
        if (userUUID == "") {
            canePreferences.setShareGenericId(true)
            canePreferences.setUserUUID(newUUID)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the Paint fields
     * declared below are not yet set while this block runs; nothing started here may draw a map
     * icon synchronously.
     */
    init {
        Constants.debug(Constants.debug_functions, "Function", "CaneMapViewModel Init")
        // Preferences and all the lists are assigned above, before updateMapProperties and
        // updateLatLngBounds run below, because both read them.
        updateMapProperties()
        updateLatLngBounds()
        // GlobalScope ties this launch to no lifecycle; rebuildDictionaries only starts its own
        // thread and returns, so the coroutine ends almost at once.
        GlobalScope.launch {
            rebuildDictionaries()
        }
    }

    /**
     * These paints are shared by every icon drawn here, so changing their colour, size or
     * alignment changes all labels.
     *
     * The later FILL assignment replaces the earlier STROKE, so this paint fills.
     */
    private val paintFill = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
        color = Color.parseColor(Constants.menuBackgroundString)
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        // 30f.dp.value is the plain float 30, so this size and the other .dp.value sizes in this
        // class are raw pixels with no density scaling.
        textSize = 30f.dp.value
    }
    /**
     * Measures and draws all label text; its 48-pixel text size decides how wide setCustomMapIcon
     * makes each label.
     */
    private val paintText = Paint().apply {
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        strokeWidth = 6f.dp.value
        textSize = 48f.dp.value
    }
    private val paintOutline = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
        color = Color.WHITE
        strokeWidth = 6f.dp.value
    }

    /**
     * Changes only the state flag; the preference and mapProperties stay as they are until the
     * preference is written and updateMapProperties runs.
     */
    fun setShowHybridMap(newValue: Boolean) {
        showHybridMap.value = newValue
    }

    /**
     * Writes the flag to both the standalone state and a MapState copy so the two agree.
     */
    fun setScaleButtonWasTapped(newValue: Boolean) {
        Constants.debug(Constants.debug_functions, "Function", "setScaleButtonWasTapped()")
        scaleButtonWasTapped.value = newValue
        val prevState = state.value.defensiveCopy()
        prevState.scaleButtonWasTapped = newValue
        state.value = prevState
    }

    /**
     * The bounds go to both mapBounds and a fresh MapState copy.
     */
    fun newMapBounds(bounds: LatLngBounds) {
        Constants.debug(Constants.debug_functions, "Function", "newMapBounds()")
        mapBounds = bounds
        val prevState = state.value.defensiveCopy()
        prevState.mapBounds = bounds
        state.value = prevState
    }

    /**
     * Chooses the camera bounds. A pending forceBoundsFocus gives the default bounds once.
     * Otherwise, with shown active storms or invests, every included point is padded into a square
     * of side 2 times delta and the bounds are built from the corners: a highlighted storm uses
     * its advisories and latest forecast points, any other case uses every track polyline and
     * outline. With delta 1 and one advisory at (20, -70) the corners are (19,-71), (19,-69),
     * (21,-69) and (21,-71), entryCount is 4, which is not above 4, so the default bounds are
     * used.
     */
    fun updateLatLngBounds() {
        Constants.debug(Constants.debug_functions, "Function", "updateLatLngBounds()")
        var entryCount = 0

        // forceBoundsFocus is one-shot: it is cleared right after the default bounds are applied.
        if (canePreferences.forceBoundsFocus()) {
            newMapBounds(Constants.defaultBounds)
            canePreferences.setForceBoundsFocus(false)
        } else {
            // Both the preference and a non-empty list are needed; with neither active storms nor
            // invests to show, the default bounds are used.
            val showActive = canePreferences.showActiveStorms() && (activeStorms.size > 0)
            val showInvestigations = canePreferences.showInvestigations() && !investArray.isEmpty()
            val showStorms = showActive || showInvestigations
            // delta is the padding in degrees added on each side of every included point.
            val delta = Constants.defaultOffset
            if (showStorms) {
                val latLongBuilder = LatLngBounds.Builder()
                var highLightStormId = ""

                if (highlightedStorms.isNotEmpty()) {
                    highLightStormId = highlightedStorms.first().id
                }
                // A highlight is used only when the stored id is set and highlightedStorms holds a
                // storm, which resetHighlight keeps in step with that id.
                if ((canePreferences.highlightedStormId() != "") && (highLightStormId != "")) {

                    val urlStormId = if (highlightedStorms.isNotEmpty()) { highlightedStorms.first().id    } else { ""}
                    // A highlighted storm without advisories adds no points, so entryCount stays 0
                    // and the default bounds are used.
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
                        // last() would throw on an empty list, but rebuildDictionaries stores
                        // advisory lists only when non-empty. The forecast points come from
                        // trackDictionary, which holds only the latest advisory's id.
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
                    // Includes forecast lines as well as past tracks, since both are in
                    // trackPolylines, and reads whatever lists the last rebuild produced.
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
                        // processOutline titles its items "Outline <id>", so every outline it
                        // builds passes this check.
                        val uTitle = outline.getTitle().uppercase()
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
                    // Only this branch marks the scale button as tapped; the highlight branch and
                    // the default cases leave it alone.
                    setScaleButtonWasTapped(true)
                }
                // Each included point adds 4, so more than 4 means at least two padded points; a
                // single point falls back to the default bounds.
                if (entryCount > 4) {
                    val bounds = latLongBuilder.build()
                    newMapBounds(bounds)
                } else { // Back to default image
                    newMapBounds(Constants.defaultBounds)
                }
            } else { // Back to default image
                newMapBounds(Constants.defaultBounds)
            }
        }
    }

    /**
     * The map type follows the hybrid preference, HYBRID or SATELLITE; the location dot follows
     * the GPS permission preference, not userLocationEnabled, which is only refreshed here.
     */
    fun updateMapProperties() {
        Constants.debug(Constants.debug_functions, "Function", "updateMapProperties()")
        userLocationEnabled.value = canePreferences.userLocationEnabled()
        if (canePreferences.showHybridMap()) {
            // Only the value of mapProperties is set, so readers of the same MutableState see
            // the new properties.
            mapProperties.value =
                MapProperties(
                    isBuildingEnabled = false,
                    isIndoorEnabled = false,
                    isMyLocationEnabled = canePreferences.hasGrantedGPSPermissions(),
                    isTrafficEnabled = false,
                    mapStyleOptions = null,
                    mapType = MapType.HYBRID,
                    latLngBoundsForCameraTarget = null,
                )
        } else {
            mapProperties.value =
                MapProperties(
                    isBuildingEnabled = false,
                    isIndoorEnabled = false,
                    isMyLocationEnabled = canePreferences.hasGrantedGPSPermissions(),
                    isTrafficEnabled = false,
                    mapStyleOptions = null,
                    mapType = MapType.SATELLITE,
                    latLngBoundsForCameraTarget = null
                )
        }
    }

    /**
     * Runs only while syncCount is 0. getInvest and getActive only launch coroutines, so the count
     * drops back before any download ends; getInvestSuspend and the outline and catalog threads
     * add their own counts while they run, and a call made then skips. rebuildTitleString runs
     * before the new data arrives, so it reflects the previous lists.
     */
    fun syncJSONData() {
        Constants.debug(Constants.debug_functions, "Function", "syncJSONData()")
        if (syncCount.get() == 0) {
            syncCount.incrementAndGet()
            getInvest()
            getActive()
            lastRefresh = Date().time
            rebuildTitleString()
            syncCount.decrementAndGet()
        }
        // A negative count could never equal 0 again and every later sync would skip, so it is
        // reset.
        if (syncCount.get() < 0) {
            syncCount.set(0)
        }
    }

    /**
     * lastLocation answers asynchronously: the listener runs later, and a failed task leaves the
     * stored location unchanged. A missing location permission throws SecurityException from the
     * call itself, caught below.
     */
    fun getDeviceLocation(fusedLocationProviderClient : FusedLocationProviderClient) {
        Constants.debug(Constants.debug_functions, "Function", "getDeviceLocation()")
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            val locationResult = fusedLocationProviderClient.lastLocation
            locationResult.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // A null location leaves the stored one as it was.
                    task.result?.let { location ->
                        // Store the device's last known location in the map state.
                        state.value = state.value.copy(
                            lastKnownLocation = location
                        )
                        // The stored coordinates replace the 0,0 written in init, and the refresh
                        // flag marks the map properties for a refresh.
                        canePreferences.setUserLat(location.latitude)
                        canePreferences.setUserLng(location.longitude)
                        canePreferences.setMapPropertiesNeedsRefresh(true)
                    }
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

    /**
     * Returns at once; the coroutine only starts the fetch thread, and cancelling viewModelScope
     * does not stop a plain Thread.
     */
    fun getActive() {
        Constants.debug(Constants.debug_functions, "Function", "getActive()")
        viewModelScope.launch {
            getActiveSuspend()
        }
    }

    // Fetches the list of active storms, then the detail file of each one.
    suspend fun getActiveSuspend() {
        Constants.debug(Constants.debug_functions, "Function", "getActiveSuspend()")
        // The count is raised before the thread starts and lowered at its end after the catch, so
        // calls made while a fetch thread runs do nothing.
        if (activeCount.get() == 0) {
            activeCount.incrementAndGet()
            // The downloads and parsing run on a new plain thread, off the coroutine's thread, and
            // outside any coroutine scope.
            Thread {

                try {

                    val ts = Date().time
                    Constants.debug(Constants.debug_sync, "Sync", "New Active File Call")
                    // The millisecond timestamp makes each request URL different.
                    val url = Constants.serverURL("https://service.stormtracker.example/active2.js?uniq=$ts")

                    val text = url.readText()
                    // JSONArray throws for a body that is not a JSON array; the catch below logs
                    // it and the stored active ids keep their old values, because clearing comes
                    // later.
                    val jSonArray = JSONArray(text)
                    Constants.debug(Constants.debug_sync, "Sync", "New ActiveStorms File")

                    debug(debug_sync, "Sync", "activeIds.clear")
                    // Any previously stored active ids flag a dictionary rebuild even if the new
                    // list turns out empty, so storms that dropped off the list are cleared from
                    // the map.
                    if (canePreferences.getActiveIds().count() > 0) {
                        canePreferences.setDictionaryNeedsRefresh(true)
                    }
                    // The ids are cleared before the loop, so if one storm file fails, only the
                    // ids stored before it remain until the next sync.
                    canePreferences.clearActiveIds()

                    // Entries that are not objects are skipped, because optJSONObject returns null
                    // for them.
                    for (i in 0 until jSonArray.length()) {
                        val jObject = jSonArray.optJSONObject(i)
                        jObject?.let {
                            val stormFile = jObject.optString("file") ?: ""
                            Constants.debug(Constants.debug_sync, "Sync", "Advisory Data:$i:$stormFile")
                            // processStormURL compares this listed advisory with the newest one
                            // stored to decide whether the storm is stored again.
                            val maxAdv = jObject.optString("advisory") ?: ""
                            // Each entry's storm file is fetched in turn. An exception from one
                            // aborts the remaining entries, since the catch is outside the loop.
                            // The id inside each storm file is stored as an active id.
                            val stormId = processStormURL(stormFile, maxAdv)
                            // The stored id is the one inside the storm file, not the list entry's
                            // file name.
                            canePreferences.addActiveId(stormId)
                            canePreferences.setDictionaryNeedsRefresh(true)
                            debug(debug_sync, "Sync", "activeIds.add:sid:$i:$stormId")
                        }
                    }
                    //adds Zone and Outline also checks SPC catalog
                    Thread {
                        // Counted in syncCount while the outline download runs, so syncJSONData
                        // skips until it finishes.
                        syncCount.incrementAndGet()
                        // now get outline
                        try {
                            val ts2 = Date().time
                            val urlOutlineData =
                                Constants.serverURL("https://service.stormtracker.example/outlines2.js?uniq=$ts2")
                            val textOutlineData = urlOutlineData.readText()
                            val breakLine = "01234567890abcedf"
                            var outlineJSONString = "[{'issue':'${Date()}','outline':1,$breakLine]"

                            val fDataLoc = textOutlineData.indexOf("}}")
                            if (fDataLoc > 0) {
                                val outlineStr = textOutlineData.substring(256, fDataLoc + 2)
                                val zoneStr = textOutlineData.substring(256, fDataLoc + 2)
                                outlineJSONString = "[{'outline':'$outlineStr','zone':'$zoneStr','id':'${Date()}','issue':'${Date()}'},$breakLine]"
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

                                    // Both keep the text of this object; with several objects the
                                    // last one wins.
                                    processZoneArray(jsObj, idStr)
                                    processOutlineArray(jsObj, idStr)
                                    // getCatalogThread is a suspend function, so runBlocking calls
                                    // it from this plain thread; it only checks activeCount and
                                    // starts one more thread.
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
                        // Lowered after the catch, so a failed outline download still releases its
                        // count.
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

                // Lowered after the catch, so a failed download still reopens the gate; the
                // manager refresh flag is set on success and failure alike.
                activeCount.decrementAndGet()
                canePreferences.setManagerNeedsRefresh(true)
                // The fetch time is recorded, so the timer waits a full sync interval before the
                // next sync.
                lastSync = Date().time
            }.start()

        }
    }


    /**
     * Fetches catalog2.js, sending the stored user id, and runs processStormURL on each details
     * entry. Unlike the active fetch it records no active ids, so catalog storms are stored in
     * Room but reach the map only through the active or selected id lists. It does nothing unless
     * the active fetch gate is held.
     */
    suspend fun getCatalogThread() {
        Constants.debug(Constants.debug_functions, "Function", "getCatalogThread()")
        if (activeCount.get() > 0) {
            Thread {
                syncCount.incrementAndGet()
                try {
                    // Pull the storm details from active catalog to fill gaps in the sync
                    val ts = Date().time
                    val urlDrawCatalog =
                        Constants.serverURL("https://service.stormtracker.example/catalog2.js?uniq=$ts&user=${canePreferences.userUUID()}&p=a")
                    val textDrawCatalog = urlDrawCatalog.readText()
                    val jSonObject = JSONObject(textDrawCatalog)

                    // A body without a details array does nothing beyond the closing log line.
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
                                jObject.optString("file")?.let { stormFile ->
                                    Constants.debug(
                                        Constants.debug_sql,
                                        "Room",
                                        "detail:stormFile:$stormFile"
                                    )
                                    // The returned id is not used here.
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
     * Network and JSON errors are not caught here. They propagate to the caller. Returns the id
     * inside the storm file.
     */
    private fun processStormURL(stormFile: String, maxAdv: String): String {
        Constants.debug(Constants.debug_functions, "Function", "processStormURL(${stormFile})")

        val urlStorm = Constants.serverURL("https://service.stormtracker.example/$stormFile")
        val textStorm = urlStorm.readText()
        val stormObj: JSONObject = JSONObject(textStorm)
        Constants.debug(Constants.debug_sync, "Sync", "GOT stormObj")
        var uniqId = ""
        var newMax = true
        // Only re-add the storm when the stored newest advisory differs from the given one
        stormObj.optString("id")?.let { idString ->
            uniqId = idString
            // The stored maximum and the listed advisory are compared as text: stored "12" against
            // listed "13" stores the storm again and equal values skip it; no stored advisory
            // gives "unknown", which differs from the listed value unless that is the same word.
            val storedMax = advisoryDao.getMaxAdvisoryForStorm(idString) ?: "unknown"
            newMax = (storedMax != maxAdv)
        }
        if (newMax) {
            Constants.debug(
                Constants.debug_sql,
                "Room2",
                "processStormURL Forcing Add Storm:$uniqId:"
            )
            // preAddStorm only launches addStorm, so this method returns before the storm is
            // written.
            preAddStorm(stormObj)
        }
        return uniqId
    }

    /**
     * Keeps the zone text of the latest outlines2.js.
     */
    private fun processZoneArray(jsObj: JSONObject, idStr: String) {
        Constants.debug(Constants.debug_outline, "Outline", "processZoneArray:id:$idStr")
        zoneData = jsObj.optString("zone")
    }

    /**
     * Keeps the outline text of the latest outlines2.js.
     */
    private fun processOutlineArray(jsObj: JSONObject, idStr: String) {
        Constants.debug(Constants.debug_outline, "Outline", "processOutlineArray:id:$idStr")
        outlineData = jsObj.optString("outline")
    }

    fun getInvest() {
        debug(debug_functions, "Function", "getInvest()")
        viewModelScope.launch {
            getInvestSuspend()
        }
    }

    /**
     * The download and parse run on the IO dispatcher. If the download, the parse or the invests
     * lookup throws, the old list is kept because the clear comes after them; a bad entry later in
     * the loop leaves a partial list.
     */
    suspend fun getInvestSuspend() {
        debug(debug_functions, "Function", "getInvestSuspend()")
        withContext(Dispatchers.IO) {
            syncCount.incrementAndGet()
            try {
                val investJSON = JSONObject(Constants.serverURL("https://service.storms.example/invest/invest.js").readText())
                val investArrayJSON = investJSON.getJSONArray("invests")
                investArray.clear()
                for (i in 0 until investArrayJSON.length()) {
                    val inv = investArrayJSON.getJSONObject(i)
                    investArray.add(inv)
                    // The flag is set once per added entry, so an empty invests array sets nothing
                    // here.
                    canePreferences.setManagerNeedsRefresh(true)
                }
            } catch (e: Exception) {
                debug(debug_always, "EXCEPTION", "Could not parse invest.js : malformed JSON:")
                e.message?.let {
                    debug(debug_always, "EXCEPTION", it)
                }
            }
            syncCount.decrementAndGet()
        }
    }

    /**
     * Each step assigns fresh output lists from the current dictionaries and preferences; bounds
     * are not recomputed here, so a caller that wants bounds from the new lists calls
     * updateLatLngBounds afterwards.
     */
    fun rebuildMapOverlays() {
        debug(debug_functions, "Function", "rebuildMapOverlays()")
        rebuildTrack()
        rebuildCones()
        rebuildOutline()
        rebuildStormLogos()
        rebuildTitleString()
        resetHighlight()

        // Same reset as in syncJSONData, so a negative count cannot block every later sync.
        if (syncCount.get() < 0) {
            syncCount.set(0)
        }
    }
    fun turnOnWalkthrough() {
        debug(debug_functions, "Function", "turnOnWalkthrough()")
        showIntro.value = true
        canePreferences.setShowIntro(true)
    }

    fun turnOffWalkthrough() {
        debug(debug_functions, "Function", "turnOffWalkthrough()")
        showIntro.value = false
        canePreferences.setShowIntro(false)

        updateMapProperties()
        // updateLatLngBounds runs before rebuildMapOverlays here, so it reads the track and
        // outline lists from the previous rebuild.
        updateLatLngBounds()
        rebuildMapOverlays()
    }

    /**
     * Rebuilds highlightedStorms and the highlight line from the stored id, searching active
     * storms first, then selected storms, then invests; a later group is searched only when no
     * earlier one matched. An invest is converted with buildStorm, and its line comes from
     * advisoryDictionary, so it has points only if rebuildDictionaries loaded advisories under
     * that id.
     */
    fun resetHighlight() {
        debug(debug_functions, "Function", "resetHighlight()")
        var isStillHighlighted = false
        highlightedStorms.clear()
        // The old highlight line goes too, so each rebuild draws the highlight once.
        trackHighlight = mutableStateListOf()
        debug(debug_functions, "Function", "resetHighlight()")
        if (canePreferences.highlightedStormId() != "") {
            for (storm in activeStorms) {
                if (storm.id != null) {
                    if (storm.id == canePreferences.highlightedStormId()) {
                        highlightedStorms.add(storm)
                        trackHighlight.add(buildPolylineForStorm(storm, highlightHex,0))
                        isStillHighlighted = true
                    }
                }
            }

            // Because selected storms are searched only without an active match, a storm in both
            // lists is highlighted once.
            if (!isStillHighlighted) {
                for (stormJSON in selectedStorms) {
                    if (stormJSON.id == canePreferences.highlightedStormId()) {
                        highlightedStorms.add(stormJSON)
                        trackHighlight.add(buildPolylineForStorm(stormJSON, highlightHex, 0))
                        isStillHighlighted = true
                    }
                }

                if (!isStillHighlighted) {
                    for (invest in investArray) {
                        if (invest.optString("id", "") == canePreferences.highlightedStormId()) {
                            val investStorm = buildStorm(invest)

                            if (investStorm != null) {
                                highlightedStorms.add(investStorm)
                                trackHighlight.add(buildPolylineForStorm(investStorm, highlightHex, 0))
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Counts distinct storm ids across the shown active and selected lists by using them as map
     * keys, then appends + when invests are shown and present. Active A and B with selected B and
     * C gives "3 Storms"; one storm gives "1 Storm". While the intro is showing, the title is left
     * as it was.
     */
    fun rebuildTitleString() {
        debug(debug_functions, "Function", "rebuildTitleString()")
        val ids: MutableMap<String?, String?> = mutableMapOf<String?, String?>()
        if (canePreferences.showActiveStorms()) {
            for (storm in activeStorms) {
                ids[storm.id] = storm.id
            }
        }

        if (canePreferences.showSelectedStorms()) {
            for (storm in selectedStorms) {
                ids[storm.id] = storm.id
            }
        }
        val s = ids.count()

        var inv = ""
        if (canePreferences.showInvestigations()) {
            if (investArray.count() > 0) inv = "+"
        }

        val pl = if (s != 1) "s" else ""

        if (!canePreferences.showIntro()) {
            titleString = "$s Storm$pl$inv"
        }
    }

    /**
     * Rebuilds every track line into a new list: each shown storm gets a past track from all its
     * advisories and a forecast line from the latest advisory's track points. Selected storms
     * whose id is in the active list are skipped; that check reads the id list, not
     * showActiveStorms, so with active storms hidden those selected storms get no line.
     */
    fun rebuildTrack() {
        debug(debug_functions, "Function", "rebuildTrack()")
        trackPolylines = mutableStateListOf()
        if (canePreferences.showActiveStorms()) {
            for (storm in activeStorms) {
                trackPolylines.add(buildPolylineForStorm(storm, trackHex, 0))
                // A storm without stored advisories gets only the empty past track and no forecast
                // line.
                val advisories: List<Advisory>? = advisoryDictionary[storm.id]
                if (advisories != null) {
                    val lastAdvisory: Advisory = advisories.last()
                    val tracks: List<Track>? = trackDictionary[lastAdvisory.id]
                    if (tracks != null) {
                        trackPolylines.add(buildFutureTrackForStorm(tracks, storm, trackHex, 0))
                    }
                }
            }
        }
        if (canePreferences.showInvestigations()) {
            for (stormJSON in investArray) {
                val storm = buildStorm(stormJSON)
                if (storm != null) {
                    trackPolylines.add(buildPolylineForStorm(storm, investHex, 0))
                    // Invests are read from their JSON rather than Room: the last advisory's
                    // tracks are parsed with buildTracks.
                    val lastAdvisory: JSONObject? = getLastAdvisoryForStorm(stormJSON)
                    if (lastAdvisory != null) {
                        val tracks: JSONArray? = lastAdvisory.optJSONArray("tracks")
                        if (tracks != null) {
                            val colT = buildTracks(tracks)
                            trackPolylines.add(buildFutureTrackForStorm(colT, storm, trackHex, 0))
                        }
                    }
                }
            }
        }
        if (canePreferences.showSelectedStorms()) {
            for (storm in selectedStorms) {
                if (!isStormIdActive(storm.id)) {
                    trackPolylines.add(buildPolylineForStorm(storm, trackHex, 0))
                    val advisories: List<Advisory>? = advisoryDictionary[storm.id]
                    if (advisories != null) {
                        val lastAdvisory: Advisory = advisories.last()
                        val tracks: List<Track>? = trackDictionary[lastAdvisory.id]
                        if (tracks != null) {
                            trackPolylines.add(buildFutureTrackForStorm(tracks, storm, trackHex, 0))
                        }
                    }
                }
            }
        }
    }

    /**
     * Each cone polygon comes from the latest advisory's cone points, in stored order; a storm
     * with no advisories or no cone points adds nothing. Invest cones come straight from the JSON.
     */
    fun rebuildCones() {
        Constants.debug(Constants.debug_functions, "Function", "rebuildCones()")

        conePolygons = mutableStateListOf()

        // Active Storms Cones
        if (canePreferences.showActiveStorms()) {
            // Active Storms
            for (storm in activeStorms) {
                val coneList = ArrayList<LatLng>()

                // Sentinels beyond any latitude or longitude, so the first point replaces all
                // four.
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

        // Add Investigation Cones
        if (canePreferences.showInvestigations()) {
            for (storm in investArray) {
                val coneList = ArrayList<LatLng>()

                var coneMinLat = 999.999 // Cone Min Lat
                var coneMinLng = 999.999 // Cone Min Long
                var coneMaxLat = -999.999 // Cone Max Lat
                var coneMaxLng = -999.999 // Cone Max Long

                val advisories = storm.optJSONArray("advisories")
                if (advisories != null) {
                    // For an empty advisories array this asks for index -1, which throws, and
                    // nothing in rebuildCones catches it.
                    val advisory = advisories.getJSONObject(advisories.length() - 1)
                    val cones = advisory.optJSONArray("cones")
                    if (cones != null) {
                        for (j in 0 until cones.length()) {
                            val cone = cones.getJSONObject(j)
                            // Missing or zero coordinates come back as (0, 0) from
                            // getLatLngForAdvisoryJSON.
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
                // The opposite test to rebuildTrack: here only selected storms whose id is in the
                // active list get a cone.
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
     * Intensity bands come from processOutline for each shown active and selected storm; the two
     * groups are not checked against each other.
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
     * Toggles the highlight: clicking the highlighted storm clears the stored id and the list,
     * clicking any other stores its id and lets resetHighlight find it. The highlight line is
     * dropped on both paths, so the clearing path draws nothing.
     */
    fun processHighlightedStorm(stormId: String) {
        Constants.debug(Constants.debug_functions, "Function", "processHighlightedStorm()")

        trackHighlight = mutableStateListOf()

        if (stormId == canePreferences.highlightedStormId()) {
            // Clicked on Currently Selected Storm
            // Clear
            highlightedStorms.clear()
            canePreferences.setHighlightedStormId("")
        } else {
            // Clicked on Unselected Storm
            canePreferences.setHighlightedStormId(stormId)
            resetHighlight()
        }
    }

    /**
     * Joins the given forecast points in list order into one 5-pixel line and records their box;
     * an empty list gives a line with no points and the sentinel box. The id is "Future-" plus the
     * storm id.
     */
    fun buildFutureTrackForStorm(tracks: List<Track>, storm: Storm,
                                 color: Int, sust: Int): PolylineClusterItem {
        Constants.debug(Constants.debug_functions, "Function", "buildFutureTrackForStorm()")

        val track = ArrayList<LatLng>()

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
     * Joins every advisory position of the storm in dictionary order. A storm with no advisories
     * in advisoryDictionary gives an empty line whose box keeps the sentinels, 999.99999 for the
     * minima and -999.99999 for the maxima.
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
     * Draws logos for each shown storm: active storms and invests through processStormLogo,
     * selected storms only as landfall triangles.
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
                    val advisory = advisoryList.last()
                    val color = Constants.getColorForWind(advisory.sust)
                    // Inside processStormLogo this colour matters only when it equals investHex,
                    // which decides whether a logo is drawn at the current position.
                    processStormLogo(storm, color)
                }
            }
        }

        // Add Investigation Markers
        if (canePreferences.showInvestigations()) {
            for (item in investArray) {
                val investStorm = buildStorm(item)
                // processStormLogo draws only for ids in the active id list, so an invest whose id
                // is not there adds nothing.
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
     * For an id in the active list, draws a logo at the latest advisory position only when color
     * is investHex, then a logo and a white category outline at each forecast point of that
     * advisory. The forecast logos are coloured by each point's own wind, not by color.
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
                                + Constants.formattedWindSpeed(advisory.sust, canePreferences.getPrefUnitsIndex())),
                        futureDateString(dateForString(advisory.dateString)),
                        sust,
                        color
                    )
                }

                // Track Dictionary
                val trackList = trackDictionary[advisory.id]
                if (trackList != null) {
                    for (track in trackList) {
                        val trackPosition = getLatLngForTrack(track)
                        val tsust = track.sust
                        val tcol = Constants.getCategoryColor(tsust)
                        addCaneLogo(
                            trackPosition,
                            (Constants.getCategoryShort(tsust) + " @ "
                                    + Constants.formattedWindSpeed(tsust, canePreferences.getPrefUnitsIndex())),
                            futureDateString(dateForString(track.dateString)),
                            tsust,
                            tcol
                        )
                        addCategoryOutline(
                            trackPosition,
                            (Constants.getCategoryShort(tsust) + " @ "
                                    + Constants.formattedWindSpeed(tsust, canePreferences.getPrefUnitsIndex())),
                            futureDateString(dateForString(track.dateString)),
                            tsust,
                            tcol
                        )
                    }
                }
            }
        }
    }

    /**
     * One triangle and one hidden marker per stored landfall, coloured by that landfall's wind; a
     * storm without landfall entries adds nothing.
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

    /**
     * The triangle points are scaled by 1/10 and placed around the point. The value named latitude
     * comes from x and moves the longitude, divided by the cosine of the shifted latitude: at 60
     * degrees the cosine is 0.5, so an x of 1 moves the longitude by 0.2 degrees instead of 0.1.
     */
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

        // Entries that are not objects are skipped.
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

        // The marker is hidden and carries the label bitmap; its border colour follows the
        // landfall's wind.
        logoMarkers.add(
            MarkerOptions().position(point).title(title).snippet(subtitle)
                .visible(false)
                .icon(
                    setCustomMapIcon(
                        title, subtitle,
                        Constants.getColorStringForWind(sust)
                    )
                )
        )
    }

    /**
     * Draws a white shape behind a forecast logo. Its points are looked up in circle.js under the
     * category colour string for the wind, scaled by 1/2.5 against 1/2 for the logo, and placed
     * with the same cosine correction.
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

        // With no array under that key, coords stays empty and an empty polygon is still added.
        val outlines = circleObject.optJSONArray(outline)
        if (outlines != null) {
            Log.d("JSON", "Found JSON for sust=" + sust + " and outline=" + outline)

            for (i in 0 until outlines.length()) {
                val latLng = outlines.optJSONObject(i)
                if (latLng != null) {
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


    /**
     * Adds one storm logo polygon and one hidden marker at position, with the logo shape taken
     * from the cane points in circle.js.
     */
    fun addCaneLogo(position: LatLng, title: String, subtitle: String, sust: Int, color: Int) {
        Constants.debug(debug_functions, "Function", "addCaneLogo()")

        var list = mutableListOf<LatLng>()

        // Logo outline points are offsets from the position, with longitude scaled by latitude
        (0 until logoJSONArray.length()).forEach { j ->
            logoJSONArray.optJSONObject(j)?.let { points ->
                val x = points.optDouble("x") / 2.0
                val y = points.optDouble("y") / 2.0
                list.add(
                    LatLng(position.latitude + y, position.longitude + x / cos(
                        Math.toRadians(position.latitude + y))))
            }
        }
        // The cluster bounds are a fixed box 0.01 degrees either side of the position, whatever
        // the outline size.
        logoPolygons.add(
            PolygonClusterItem(
                "Logo", title, subtitle, sust,
                position.latitude-.01, position.longitude-.01, position.latitude+.01, position.longitude+.01,
                PolygonOptions().addAll(list).fillColor(color).strokeColor(color).strokeWidth(1F).zIndex(96F)
            )
        )
        // The marker starts hidden and carries the two-line label drawn by setCustomMapIcon, with
        // the stroke colour chosen from the sustained wind.
        logoMarkers.add(
            MarkerOptions().position(position).title(title).snippet(subtitle).visible(false)
                .icon(setCustomMapIcon(
                    title,
                    subtitle,
                    Constants.getColorStringForWind(sust)
                ))
        )
    }

    private fun setCustomMapIcon(message: String): BitmapDescriptor {

        val sizeF = 150F
        val textPadding = 80F.dp.value
        val radius = sizeF / 3

        var path = Path()
        var myWidth = paintText.measureText(message, 0, message.length)
        myWidth += textPadding

        // Rounded label with a pointer at the bottom centre
        val aPath =
            path.apply {
                arcTo(
                    0F,
                    0F,
                    2 * radius,
                    2 * radius,
                    -90F,
                    -180F,
                    true
                )
                lineTo(myWidth / 2 - radius / 2, 2 * sizeF / 3)
                lineTo(myWidth / 2, sizeF)
                lineTo(myWidth / 2 + radius / 2, 2 * sizeF / 3)

                lineTo(myWidth - radius, 2 * sizeF / 3)
                arcTo(
                    myWidth - 2 * radius,
                    0F,
                    myWidth,
                    2 * sizeF / 3,
                    90F,
                    -180F,
                    true
                )
                lineTo(radius, 0F)
            }

        val bitmap = Bitmap.createBitmap(myWidth.toInt(), sizeF.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        canvas.drawPath(aPath,paintFill)
        canvas.drawText(message,
            myWidth/2F, 2 * sizeF / 3 * 2 / 3, paintText
        )

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Draws a two-line label: a rectangle as wide as the longer line plus padding and 200 pixels
     * tall, inside a 300-pixel bitmap whose bottom third stays transparent. The border colour is
     * parsed from colorString and falls back to white when parsing throws. The baselines fall at
     * 300/3*4/5 = 80 and 2*300/3*4/5 = 160 pixels, centred horizontally.
     */
    private fun setCustomMapIcon(message1: String, message2: String, colorString: String): BitmapDescriptor {

        var messageColor = Color.WHITE
        try {
            messageColor = Color.parseColor(colorString)
        } catch (e: Exception) {
            Constants.debug(debug_always, "EXCEPTION", "Exception with Color: " + e.message)
        }

        val sizeF = 300F
        val textPadding = 80F.dp.value

        var path = Path()
        val width1 = paintText.measureText(message1, 0, message1.length) + textPadding
        val width2 = paintText.measureText(message2, 0, message2.length) + textPadding
        var myWidth = if (width2 > width1) { width2 } else { width1 }

        // The path starts at the origin, so these lines trace the rectangle back to (0, 0); half
        // of the 12-pixel border lies outside the bitmap and is cut off.
        val aPath =
            path.apply {
                lineTo(0F,  2 * sizeF / 3)
                lineTo(myWidth,  2 * sizeF / 3)
                lineTo(myWidth, 0F)
                lineTo(0F, 0F)
            }

        // toInt truncates the measured width to whole pixels.
        val bitmap = Bitmap.createBitmap(myWidth.toInt(), sizeF.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // The fill uses paintFill, so every label shares its menu-background colour; the border
        // Paint is built on each call with the parsed colour.
        canvas.drawPath(aPath,paintFill)
        canvas.drawPath(aPath,Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
            color = messageColor
            strokeWidth = 12F.dp.value
        })

        canvas.drawText(message1,
            myWidth/2F,  sizeF / 3F * 4F / 5F , paintText
        )

        canvas.drawText(message2,
            myWidth/2F, 2 * sizeF / 3F * 4F / 5F, paintText
        )

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Returns null when the drawable cannot be loaded; otherwise renders it at its intrinsic size
     * into a new bitmap.
     */
    fun bitmapDescriptorFromVector(): BitmapDescriptor? {

        // retrieve the actual drawable
        val drawable =
            ContextCompat.getDrawable(canePreferences.context, R.drawable.arrow_downward) ?: return null
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bm = Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )

        // draw it onto the bitmap
        val canvas = Canvas(bm)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bm)
    }

    /**
     * An advisory without dateString gets the current time.
     */
    fun dateForAdvisory(advisory: JSONObject): ZonedDateTime {
        Constants.debug(debug_functions, "Function", "dateForAdvisory()")
        val dateString = advisory.optString("dateString") ?: ""
        var result = ZonedDateTime.now()
        if (dateString != "") result = dateForString(dateString)

        return result
    }

    // Tries each known date format in turn; falls back to the current time
    fun dateForString(dateString: String): ZonedDateTime {
        Constants.debug(debug_functions, "Function", "dateForString()")
        var result = ZonedDateTime.now()
        // The patterns are tried in order and the first that parses wins, since each later attempt
        // runs only while flag is still true. A string that matches none, and an empty string,
        // both return the current time.
        if (dateString != "") {


            var flag = true
            try {
                var formatter1 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                result = ZonedDateTime.parse(dateString,formatter1)
                flag = false
                Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 1")

            } catch (e: Exception) {
                Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 1:" + e.message)
            }

            if (flag) {
                try {
                    // Month-day-year, a spaced dash, a 24-hour time and a zone name.
                    var formatter1 = DateTimeFormatter.ofPattern("MM-dd-yyyy' - 'HH:mm zzz")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 2")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 2:" + e.message)
                }
            }
            if (flag) {
                try {
                    // Hour and minutes written together without a colon, as in 500 PM, then zone,
                    // weekday, short month, day and year.
                    var formatter1 = DateTimeFormatter.ofPattern("hmm a zzz EEE MMM dd yyyy")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 3")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 3:" + e.message)
                }
            }
            if (flag) {
                try {
                    // Same as the previous pattern but with a two-digit hour, as in 1100 PM.
                    var formatter1 = DateTimeFormatter.ofPattern("hhmm a zzz EEE MMM dd yyyy")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 4")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 4:" + e.message)
                }
            }

            if (flag) {
                try {
                    // An ISO-style local time with a numeric offset such as +0000.
                    var formatter1 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")
                    result = ZonedDateTime.parse(dateString, formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 5")
                } catch (e: Exception) {
                    Constants.debug(
                        debug_time,
                        "MapTime",
                        "ZonedDateTime.parse error 5:" + e.message
                    )

                }
            }

            if (flag) {
                try {
                    // ISO_INSTANT with a UTC zone reads instants that end in Z and returns them in
                    // UTC.
                    val formatter1 = DateTimeFormatter.ISO_INSTANT.withZone(ZoneId.of("UTC"))
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 5b")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 5b:" + e.message)
                }
            }

            if (flag) {
                try {
                    var formatter1 = DateTimeFormatter.ofPattern("hh:mm a zzz MMMM dd, yyyy")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 6")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 6:" + e.message)

                }
            }

            if (flag) {
                try {
                    // The leading space matches strings that start with a space before a
                    // single-digit hour.
                    var formatter1 = DateTimeFormatter.ofPattern(" h:mm a zzz MMMM dd, yyyy")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 6b")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 6b:" + e.message)
                }
            }

            if (flag) {
                try {
                    var formatter1 = DateTimeFormatter.ofPattern("h:mm a zzz MMMM dd, yyyy")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 6c")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 6c:" + e.message)
                }
            }

            if (flag) {
                try {
                    // Like the earlier hh:mm pattern, but with a weekday before the full month
                    // name.
                    var formatter1 = DateTimeFormatter.ofPattern("hh:mm a zzz EEE MMMM dd, yyyy")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 7")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 7:" + e.message)
                }
            }

            if (flag) {
                try {
                    var formatter1 = DateTimeFormatter.ofPattern(" h:mm a zzz EEE MMMM dd, yyyy")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 7b")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 7b:" + e.message)
                }
            }

            Constants.debug(debug_time, "MapTime", "result=" + result)

            if (flag) {
                try {
                    var formatter1 = DateTimeFormatter.ofPattern("h:mm a zzz EEE MMMM dd, yyyy")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 7c")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 7c:" + e.message)
                }
            }

            Constants.debug(debug_time, "MapTime", "result=" + result)
            if (flag) {
                try {
                    // Full month name first, then day, year, a 24-hour time and a zone name; the
                    // next pattern takes the short month name.
                    var formatter1 = DateTimeFormatter.ofPattern("MMMM dd, yyyy HH:mm zzz")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    flag = false
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 8")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 8:" + e.message)
                }
            }

            Constants.debug(debug_time, "MapTime", "result=" + result)
            if (flag) {
                try {
                    var formatter1 = DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm zzz")
                    result = ZonedDateTime.parse(dateString,formatter1)
                    Constants.debug(debug_time, "DebugTime", "ZonedDateTime.parse SUCCESS 8b")
                } catch (e: Exception) {
                    Constants.debug(debug_time, "MapTime", "ZonedDateTime.parse error 8b:" + e.message)
                }
            }

            Constants.debug(debug_time, "MapTime", "result=" + result)

        } else {
            Constants.debug(debug_time, "MapTime", "CANNOT parse dateString")
        }

        return result
    }

    /**
     * Month-day-year digits for the landfall label.
     */
    fun landfallDateString( date:  ZonedDateTime) : String {
        Constants.debug(debug_functions, "Function", "futureDateString()")

        return date.format(DateTimeFormatter.ofPattern("MM-dd-yyyy"))
    }

    /**
     * Hour on a 12-hour clock, AM or PM, and short weekday, in the default locale.
     */
    fun futureDateString( date:  ZonedDateTime) : String {
        Constants.debug(debug_functions, "Function", "futureDateString()")

        return date.format(DateTimeFormatter.ofPattern("hh a EEE"))
    }

    /**
     * Same format, with the date read from the object's dateString through dateForAdvisory.
     */
    fun futureDateStringJSON( track:  JSONObject) : String {
        Constants.debug(debug_functions, "Function", "futureDateStringJSON()")

        return dateForAdvisory(track).format(DateTimeFormatter.ofPattern("hh a EEE"))
    }

    /**
     * optJSONObject returns null for an out-of-range index, so an empty advisories array gives
     * null just as a missing one does.
     */
    fun getLastAdvisoryForStorm(storm: JSONObject): JSONObject? {
        Constants.debug(debug_functions, "Function", "getLastAdvisoryForStorm()")

        var result: JSONObject? = null
        storm.optJSONArray("advisories")?.let { advisories ->
            advisories.optJSONObject(advisories.length() - 1)?.let { advisory ->
                result = advisory
            }
        }
        return result
    }

    fun getLatLngForAdvisory(advisory: Advisory): LatLng {
        return(LatLng(advisory.lat, advisory.lng))
    }

    fun getLatLngForCone(cone: Cone): LatLng {
        return(LatLng(cone.lat, cone.lng))
    }

    fun getLatLngForTrack(track: Track): LatLng {
        return(LatLng(track.lat, track.lng))
    }

    fun getLatLngForLandfall(landfall: Landfall): LatLng {
        return(LatLng(landfall.lat, landfall.lng))
    }

    /**
     * Each coordinate defaults to 0.0 when missing or not numeric, and the result stays (0, 0)
     * unless both are non-zero; a point at latitude 15 and longitude 0 also becomes (0, 0).
     */
    fun getLatLngForAdvisoryJSON(advisory: JSONObject): LatLng {
        Constants.debug(debug_functions, "Function", "getLatLngForAdvisory()")
        var result = LatLng(0.0, 0.0)
        var lat = 0.0
        var lng = 0.0
        try {
            lat = advisory.getDouble("lat")
        } catch (e: Exception) { }
        try {
            lng = advisory.getDouble("lng")
        } catch (e: Exception) { }
        if (lat != 0.0 && lng != 0.0) {
            result = LatLng(lat, lng)
        }

        return result
    }

    /**
     * Builds filled bands along the advisory track, coloured by wind, from circles of each
     * advisory's hWidth, at least 5, around its position. Runs of one colour merge into one
     * polygon; where the colour changes, the band closes at the midpoint between the two
     * advisories and a new one starts there. Needs at least two advisories: for colours A, A, B
     * the first pair is merged, the second pair emits an A polygon ending halfway to the third
     * advisory, and the final polygon is B.
     */
    fun processOutline(storm: Storm): MutableList<PolygonClusterItem> {
        debug(debug_functions, "Function", "processOutline()")
        var outlineClusters = mutableListOf<PolygonClusterItem>();
        var stormName = storm.fullName;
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
                // Heading of the incoming leg; the loop passes it with the next leg's heading to
                // mergeOutlineSegments to size the joint.
                var f_heading =
                    SphericalUtil.computeHeading(prevPos, thisPos);
                // The running band. Its first 36 points are always the cap around the newest
                // advisory reached, which mergeOutlineSegments relies on when it replaces that
                // cap.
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
                    var interpPos = LatLng(
                        (prevPos.latitude + thisPos.latitude) / 2.0,
                        (prevPos.longitude + thisPos.longitude) / 2.0
                    )
                    // The midpoint width is the mean, truncated: widths 30 and 45 give 37.5 and
                    // then 37.
                    var interpWidth = (prevWidth.toDouble() + thisWidth) / 2.0;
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
                    // createOutlineSegment returns 36 points around the midpoint followed by 36
                    // around the first advisory, so this keeps index 0 and indices 35 to 71: the
                    // two ends of the midpoint cap, then the full far cap, 38 points.
                    polyOpts.addAll(firstTri.drop(35));
                    var leftmostLat: Double = 999.999;
                    var rightmostLat: Double = -999.999;
                    var leftmostLon: Double = 999.999;
                    var rightmostLon: Double = -999.999;
                    // The box covers all 72 points, including those left out of the polygon.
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
                    // Bounds are passed as min latitude, min longitude, max latitude, max
                    // longitude.
                    outlineClusters.add(
                        PolygonClusterItem(
                            id = "Outline-${interpID}",
                            title = "Outline ${interpID}",
                            snippet = "This is Outline final",
                            sust = interpAdv.sust,
                            minLatitude = leftmostLat,
                            minLongitude = leftmostLon,
                            maxLatitude = rightmostLat,
                            maxLongitude = rightmostLon,
                            polygonOptions = PolygonOptions()
                                .addAll(polyOpts)
                                .fillColor(prevCol)
                                .strokeColor(prevCol)
                                .strokeWidth(0F)
                                .zIndex(95F)
                        )
                    )
                    // The next band starts from the midpoint cap's two ends, index 0 and 35, with
                    // a half-circle around the second advisory.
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
                var lastAdv = advisoryList.size - 1;
                advIndex = 1;
                // lastID keeps "nothing" when the loop does not run, so with exactly two
                // advisories the final polygon's id is "Outline-nothing".
                var lastID = "nothing";
                // Covers the pairs from advisories 1 and 2 up to the last two; the first pair was
                // handled above.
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
                    // Heading of the current leg.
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
                        // Same colour: the new segment is joined onto the running band, with both
                        // headings sizing the joint.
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
                        // The half band up to the midpoint is merged in first, so the closed
                        // polygon covers the whole run of this colour.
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
                        // After the merge the first 36 points are the cap around the midpoint, so
                        // only its two ends are kept, as above.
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
                        // The closed polygon uses the previous colour but takes its id and wind
                        // from the advisory past the change.
                        outlineClusters.add(
                            PolygonClusterItem(
                                id = "Outline-${lastID}",
                                title = "Outline ${lastID}",
                                snippet = "This is Outline final",
                                sust = thisAdv.sust,
                                minLatitude = firstLat,
                                minLongitude = firstLon,
                                maxLatitude = lastLat,
                                maxLongitude = lastLon,
                                polygonOptions = PolygonOptions()
                                    .addAll(polyOpts)
                                    .fillColor(prevCol)
                                    .strokeColor(prevCol)
                                    .strokeWidth(0F)
                                    .zIndex(95F)
                            )
                        )
                        edgeCoordinates = startOutlineSegment(
                            prevPos,
                            thisPos,
                            thisWidth,
                            firstTri[0],
                            firstTri[35]
                        )
                    }
                    // The current leg becomes the incoming leg of the next pair.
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
                // The last band keeps every edge point, unlike the closed ones, and takes the
                // colour and wind of the final advisory.
                var polyID = "Outline-${lastID}";
                var polySnip = "Outline ${lastID}";
                var polyDesc = "This is Outline final";
                val clusterItem = PolygonClusterItem(
                    id = polyID,
                    title = polySnip,
                    snippet = polyDesc,
                    sust = thisAdv.sust,
                    minLatitude = firstLat,
                    minLongitude = firstLon,
                    maxLatitude = lastLat,
                    maxLongitude = lastLon,
                    polygonOptions = PolygonOptions()
                        .addAll(edgeCoordinates)
                        .fillColor(thisCol)
                        .strokeColor(thisCol)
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
     * Starts a band after a colour change. It finds the circle point around point2 nearest the
     * segment from point1 to point2, takes 36 points starting 18 indices past it with one wrap,
     * and closes with rightPoint then leftPoint, 38 points in all. The radius is rad2, raised to 5
     * when smaller.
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
        while (i < circleArray.length()) {
            var jLoop = circleArray.getJSONObject(i)
            // Interpolate the base circle to the advisory format.
            val dLat = point2.latitude + (jLoop.getDouble("y") * pRadius);
            val dLng = point2.longitude + (jLoop.getDouble("x") * pRadius /
                    cos(Math.toRadians(dLat)));
            lPoint = LatLng(dLat, dLng)
            // PolyUtil.distanceToLine measures from the circle point to the segment between the
            // two advisories; the smallest distance marks the pivot.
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
     * Builds one band segment between two advisories as 72 points: 36 around point2 with radius
     * rad2, then 36 around point1 with radius rad1, each radius at least 5. Both searches pick the
     * circle point nearest the segment from point1 to point2 and start 18 indices past it,
     * wrapping once. processOutline and mergeOutlineSegments depend on this 36-plus-36 layout.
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
            // Dividing the longitude offset by the cosine of the latitude keeps the circle round
            // on the map: at latitude 60 the cosine is 0.5, so the east-west offset in degrees
            // doubles.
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

        return coordinateList;
    }

    /**
     * Joins a new 72-point segment from createOutlineSegment onto the running band. shiftedSize is
     * 72 - 36 - 1 = 35, so the first 36 new points, the cap around the new end, open the result;
     * newInner and newOuter are new points 36 and 71, the ends of the cap around the shared
     * advisory. With no matching ends, the old band's first 36 points are dropped and the rest of
     * it is added between the two averaged joint points.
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
        // oldOutline[0] and oldOutline[35] are the ends of the running band's opening cap, the one
        // around the shared advisory.
        val oldFirst = oldOutline[0];
        val oldShifted = oldOutline[shiftedSize];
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
        // Only a new list shorter than 71 points gives a shiftedSize below 35; with the 72 points
        // createOutlineSegment returns, the averaged points are used.
        if (shiftedSize < 35) {
            // Short segment, use the old end points as they are
            startPoint = oldFirst;
            endPoint = oldShifted;
        }

        // Find where the old outline touches the new segment's end points.
        var foundSE: Boolean = false;
        var foundE: Boolean = false;
        // Looks through the old cap for the new segment's two inner-cap ends; LatLng equality is
        // exact, so only points computed to the same doubles match.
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
        // And through the new inner cap for the old cap's two ends.
        for (k in shiftedSize + 1 until shiftedSize + lerpSize) {
            val pt = newCoordinates[k];
            if (pt == oldFirst) {
                splitOrigin = true;
            }
            if (pt == oldShifted) {
                splitEnd = true;
            }
        }

        // The new segment's leading cap, points 0 to 35, opens the merged list in every branch.
        for (k in 0 until shiftedSize + 1) {
            newMerged.add(newCoordinates[k])
        }

        // adjustDist is the sine of the turn between the two legs: a straight track, with equal
        // headings, gives sin 180 = 0 and no push, and a right-angle turn, headings 0 and 90,
        // gives sin 90 = 1.
        val adjustDist = sin(Math.toRadians(angle1 + 180.0 - angle2)).absoluteValue;
        val originDist = SphericalUtil.computeDistanceBetween(point, oldOutline[0])
        if (splitEnd && foundE) {
            for (k in startIndex - 1 until oldOutline.size) {
                newMerged.add(oldOutline[k])
            }
            // Push the closing point out along the heading to the start point.
            val rHeading = SphericalUtil.computeHeading(point, startPoint);
            // The closing point lies from the shared advisory at its distance to the old first
            // point, plus twice the gap between that and the start point's distance, scaled by
            // adjustDist.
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
     * Counts one line for the title plus one per listed storm; selected storms already active are
     * not counted again when active storms are shown. Two active, one invest and three selected of
     * which one is active gives 1 + 2 + 1 + 2 = 6. Reading it has a side effect: with nothing to
     * list it turns the full-title preference off.
     */
    val fullTitleLines: Int get() {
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
                canePreferences.setShowFullTitle(false);
            }
        }
        return lineCount;
    }

    /**
     * Launches on viewModelScope and returns at once, so callers on fetch threads do not wait for
     * the database writes.
     */
    private fun preAddStorm(stormJSON: JSONObject) {
        viewModelScope.launch {
            addStorm(stormJSON)
        }
    }

    /**
     * Updates or inserts the storm row, then stores new advisories with their cones, tracks and
     * warnings, then new landfalls, and finally flags the dictionaries for rebuilding. Malformed
     * storm JSON returns before anything is written.
     */
    private suspend fun addStorm(stormJSON: JSONObject) {
        Constants.debug(Constants.debug_functions, "Function", "addStorm()")
        val storm = buildStorm(stormJSON) ?: return

        // check if the storm already exists
        var stormExists = false


        /////////////////////////////////////////////////////////////////////
        // SQL: Find a match for this already in the Storm table
        //
        //      If we already have the storm, its stored details are
        //      updated when they differ from the fetched ones.
        //////////////////////////////////////////////////////////
        val existingStorm = stormDao.getStormById(storm.id)
        if (existingStorm != null) {
            Constants.debug(Constants.debug_sql, "Room", "addStorm:found existing storm:" + storm.id)
            stormExists = true

            // update the existing storm - it's possible the information has changed slightly

            // do some checking to see if the details of the storm have changed
            var stormUpdate = false
            // Any single differing field triggers a full copy and one update call.
            if (existingStorm.name != storm.name) stormUpdate = true
            if (existingStorm.fullName != storm.fullName) stormUpdate = true
            if (existingStorm.seq != storm.seq) stormUpdate = true
            if (existingStorm.year != storm.year) stormUpdate = true
            if (existingStorm.region != storm.region) stormUpdate = true
            if (existingStorm.scale != storm.scale) stormUpdate = true
            if (existingStorm.beginString != storm.beginString) stormUpdate = true
            if (existingStorm.endString != storm.endString) stormUpdate = true
            if (existingStorm.minLat != storm.minLat) stormUpdate = true
            if (existingStorm.maxLat != storm.maxLat) stormUpdate = true
            if (existingStorm.minLng != storm.minLng) stormUpdate = true
            if (existingStorm.maxLng != storm.maxLng) stormUpdate = true
            if (existingStorm.maxSust != storm.maxSust) stormUpdate = true
            if (existingStorm.maxGust != storm.maxGust) stormUpdate = true
            if (existingStorm.minPress != storm.minPress) stormUpdate = true
            if (existingStorm.maxSpeed != storm.maxSpeed) stormUpdate = true
            if (existingStorm.maxHWidth != storm.maxHWidth) stormUpdate = true
            if (existingStorm.maxTWidth != storm.maxTWidth) stormUpdate = true

            // If the storm has changed, update the values in the existing storm
            if (stormUpdate) {

                // copy all values from the fetched storm
                existingStorm.name = storm.name
                existingStorm.fullName = storm.fullName
                existingStorm.seq = storm.seq
                existingStorm.year = storm.year
                existingStorm.region = storm.region
                existingStorm.scale = storm.scale
                existingStorm.beginString = storm.beginString
                existingStorm.endString = storm.endString
                existingStorm.minLat = storm.minLat
                existingStorm.maxLat = storm.maxLat
                existingStorm.minLng = storm.minLng
                existingStorm.maxLng = storm.maxLng
                existingStorm.maxSust = storm.maxSust
                existingStorm.maxGust = storm.maxGust
                existingStorm.minPress = storm.minPress
                existingStorm.maxSpeed = storm.maxSpeed
                existingStorm.maxHWidth = storm.maxHWidth
                existingStorm.maxTWidth = storm.maxTWidth

                // this is a fully updated storm, so update the database
                stormDao.updateStormDetails(existingStorm)
            }
        }

        /////////////////////////////////////////////////////////////////////
        // SQL: Insert a new storm in the Storm table
        //
        //      We found that we didn't have this already set up, so we
        //      are going to store it now.
        /////////////////////////////////////////////////////////////////////
        if (!stormExists) {
            Constants.debug(Constants.debug_sql, "Room", "addStorm:adding new storm:" + storm.id)
            stormDao.addStorm(storm)
        }


        /////////////////////////////////////////////////////////////////////
        // SQL: Get any existing advisories in the Advisories table
        //      for the storm. Once we know what we have, we will know
        //      what new we need to fetch.
        /////////////////////////////////////////////////////////////////////

        // set up a count for how many advisories the fetched storm has
        val jsonAdvisories: JSONArray? = stormJSON.optJSONArray("advisories")
        val advisoryCount = if (jsonAdvisories != null) jsonAdvisories.length() else 0

        // we only care about existing advisories as they pertain to THIS storm, so set them up here
        var processAdvisories = false
        // processAdvisories stays false when the JSON has no advisories.
        val lastAdvisory: JSONObject? = getLastAdvisoryForStorm(stormJSON)
        if (lastAdvisory != null) {
            val latestAdvisoryId = lastAdvisory.optString("id")
            if (latestAdvisoryId != null) {
                val existingAdvisoryCount: Int = advisoryDao.getAdvisoryCountForStormId(storm.id)

                // only process advisories when the stored count differs from the fetched count
                if (existingAdvisoryCount != advisoryCount) {
                    processAdvisories = true
                } else {
                    Constants.debug(Constants.debug_sql, "SQL", "Already processed all advisories:" + storm.id + "==" + latestAdvisoryId)
                }
            }
        }


        /////////////////////////////////////////////////////////////////////
        // SQL: Insert in any new advisories in the Advisories table
        //      related to this storm that we don't already have.
        /////////////////////////////////////////////////////////////////////

        // if there are advisories for us to process, add them
        if (processAdvisories) {
            val advisories: JSONArray? = stormJSON.optJSONArray("advisories")
            if (advisories != null) {
                if (advisories.length() > 0) {
                    addAdvisories(advisories)
                }
            }
        }
        // The storm's landfalls, each stored once by id
        stormJSON.optJSONArray("landfalls")?.let { loadLandfalls(it) }
        // Stored in the background after the fetch thread moved on: the dictionaries are rebuilt
        // once the whole storm is in.
        canePreferences.setDictionaryNeedsRefresh(true)
    }

    private fun buildStorm(stormJSON: JSONObject): Storm? {
        Constants.debug(Constants.debug_functions, "Function", "buildStorm()")
        try {
            // A missing key or a value of the wrong type throws here, and any throw makes the
            // whole storm null.
            val id = stormJSON.getString("id")
            val name = stormJSON.getString("name")
            val fullName = stormJSON.getString("fullName")
            val seq = stormJSON.getInt("seq")
            val year = stormJSON.getInt("year")
            val region = stormJSON.getString("region")
            val scale = stormJSON.getDouble("scale")
            val beginString = stormJSON.getString("beginString")
            val endString = stormJSON.getString("endString")
            val minLat = stormJSON.getDouble("minLat")
            val maxLat = stormJSON.getDouble("maxLat")
            val minLng = stormJSON.getDouble("minLng")
            val maxLng = stormJSON.getDouble("maxLng")
            val maxSust = stormJSON.getInt("maxSust")
            val maxGust = stormJSON.getInt("maxGust")
            val minPress = stormJSON.getInt("minPress")
            val maxStormSpeed = stormJSON.getInt("maxSpeed")
            val maxHWidth = stormJSON.getInt("maxHWidth")
            val maxTWidth = stormJSON.getInt("maxTWidth")

            // Add the Storm
            return Storm(id, name, fullName, seq, year, region, scale, beginString, endString, minLat, maxLat, minLng, maxLng, maxSust, maxGust, minPress, maxStormSpeed, maxHWidth, maxTWidth)
        } catch (ex: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 1: $ex")
        }
        return null
    }

    /**
     * Builds the advisories, indexes each raw advisory's non-empty cones, tracks and warnings by
     * its id, then inserts each advisory not yet stored together with its indexed children.
     * Children of advisories already stored are not revisited, and a throw during the inserts
     * stops the remaining advisories.
     */
    private suspend fun addAdvisories(advisoryJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "addAdvisories()")
        val advisories: List<Advisory> = buildAdvisories(advisoryJSON)

        // collect the cones, tracks and warnings of each advisory by advisory id
        val conesById = LinkedHashMap<String, JSONArray>()
        val tracksById = LinkedHashMap<String, JSONArray>()
        val warningsById = LinkedHashMap<String, JSONArray>()
        for (i in 0 until advisoryJSON.length()) {
            val jsonAdvisory = advisoryJSON.getJSONObject(i)
            val advisoryId = jsonAdvisory.optString("id")
            if (advisoryId != null) {
                val cones: JSONArray? = jsonAdvisory.optJSONArray("cones")
                if (cones != null && cones.length() > 0) {
                    conesById[advisoryId] = cones
                }
                val tracks: JSONArray? = jsonAdvisory.optJSONArray("tracks")
                if (tracks != null && tracks.length() > 0) {
                    tracksById[advisoryId] = tracks
                }
                val warnings: JSONArray? = jsonAdvisory.optJSONArray("warnings")
                if (warnings != null && warnings.length() > 0) {
                    warningsById[advisoryId] = warnings
                }
            }
        }

        try {
            for (advisory in advisories) {
                var addAdvisory = true
                // Existence is checked by advisory id, one query per advisory.
                if (advisoryDao.getAdvisoryById(advisory.id) != null) {
                    Constants.debug(Constants.debug_sql, "Room", "addAdvisories:found existing advisory:" + advisory.id)
                    addAdvisory = false
                }

                // only new advisories get stored, together with their cones, tracks and warnings
                if (addAdvisory) {
                    Constants.debug(Constants.debug_sql, "Room", "addAdvisories:adding new advisory:" + advisory.id)
                    advisoryDao.addAdvisory(advisory)

                    val cones = conesById[advisory.id]
                    if (cones != null && cones.length() > 0) {
                        addCones(cones)
                    }
                    val tracks = tracksById[advisory.id]
                    if (tracks != null && tracks.length() > 0) {
                        addTracks(tracks)
                    }
                    val warnings = warningsById[advisory.id]
                    if (warnings != null && warnings.length() > 0) {
                        addWarnings(warnings)
                    }
                }
            }
        } catch (ex: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 1: $ex")
        }
    }

    /**
     * Inserts each parsed landfall whose id is not stored yet.
     */
    private suspend fun loadLandfalls(landfallsJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "loadLandfalls()")
        for (landfall in buildLandfalls(landfallsJSON)) {
            if (!landfallDao.landfallExists(landfall.id)) {
                landfallDao.addLandfall(landfall)
            }
        }
    }

    /**
     * Every field is required; the first entry that lacks one ends parsing, keeping the entries
     * built before it.
     */
    private fun buildLandfalls(landfallsJSON: JSONArray): List<Landfall> {
        Constants.debug(Constants.debug_functions, "Function", "buildLandfalls()")
        val landfallList: MutableList<Landfall> = ArrayList()
        try {
            for (i in 0 until landfallsJSON.length()) {
                val landfallObj = landfallsJSON.getJSONObject(i)
                val id = landfallObj.getString("id")
                val stormName = landfallObj.getString("stormName")
                val stormId = landfallObj.getString("stormID")
                val seq = landfallObj.getInt("seq")
                val dateString = landfallObj.getString("dateString")
                val lat = landfallObj.getDouble("lat")
                val lng = landfallObj.getDouble("lng")
                val hWidth = landfallObj.getInt("hWidth")
                val tWidth = landfallObj.getInt("tWidth")
                val sust = landfallObj.getInt("sust")
                val press = landfallObj.getInt("press")
                val year = landfallObj.getInt("year")
                landfallList.add(
                    Landfall(
                        id,
                        seq,
                        dateString,
                        lat,
                        lng,
                        hWidth,
                        tWidth,
                        sust,
                        press,
                        stormId,
                        stormName,
                        year
                    )
                )
            }
        } catch (e: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 6: $e")
        }
        return landfallList.toList()
    }

    /**
     * id, name, stormID, seq, lat, lng and dateString are required and the first entry missing one
     * ends parsing; the other numbers default to 0 and motion to an empty string.
     */
    private fun buildAdvisories(advisoryJSON: JSONArray): List<Advisory> {
        Constants.debug(Constants.debug_functions, "Function", "buildAdvisories()")
        val advisoryList: MutableList<Advisory> = ArrayList()
        try {
            for (i in 0 until advisoryJSON.length()) {
                val advisoryObj = advisoryJSON.getJSONObject(i)
                val id = advisoryObj.getString("id")
                val name = advisoryObj.getString("name")
                val stormID = advisoryObj.getString("stormID")
                val seq = advisoryObj.getInt("seq")
                val lat = advisoryObj.getDouble("lat")
                val lng = advisoryObj.getDouble("lng")
                val dateString = advisoryObj.getString("dateString")
                val sust = advisoryObj.optInt("sust")
                val gust = advisoryObj.optInt("gust")
                var motion = advisoryObj.optString("motion")
                if (motion == null) {
                    motion = ""
                }
                val dir = advisoryObj.optInt("dir")
                val speed = advisoryObj.optInt("speed")
                val press = advisoryObj.optInt("press")
                val hWidth = advisoryObj.optInt("hWidth")
                val tWidth = advisoryObj.optInt("tWidth")
                advisoryList.add(
                    Advisory(
                        id,
                        name,
                        stormID,
                        seq,
                        lat,
                        lng,
                        dateString,
                        sust,
                        gust,
                        motion,
                        dir,
                        speed,
                        press,
                        hWidth,
                        tWidth
                    )
                )
            }
        } catch (e: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 2: $e")
        }
        return advisoryList.toList()
    }

    /**
     * Inserts each parsed track whose compound id is not yet stored.
     */
    private suspend fun addTracks(trackJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "addTracks()")
        try {
            for (track in buildTracks(trackJSON)) {
                val existingTrack = trackDao.getTrackWithCompoundId(track.id)
                if (existingTrack != null) {
                    Constants.debug(
                        Constants.debug_sql,
                        "Room",
                        "addStorm:found existing track:" + track.id
                    )
                } else {
                    Constants.debug(
                        Constants.debug_sql,
                        "Room",
                        "addStorm:adding new track:" + track.id
                    )
                    trackDao.addTrack(track)
                }
            }
        } catch (e: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 2: $e")
        }
    }

    /**
     * id, advisoryID, seq, lat and lng are required; the rest default to 0 or to an empty string,
     * and the first entry missing a required key ends parsing.
     */
    private fun buildTracks(trackJSON: JSONArray): List<Track> {
        Constants.debug(Constants.debug_functions, "Function", "buildTracks()")
        val trackList: MutableList<Track> = ArrayList()
        try {
            for (i in 0 until trackJSON.length()) {
                val trackObj = trackJSON.getJSONObject(i)
                val id = trackObj.getString("id")
                val advisoryID = trackObj.getString("advisoryID")
                val seq = trackObj.getInt("seq")
                val lat = trackObj.getDouble("lat")
                val lng = trackObj.getDouble("lng")
                val dateString = trackObj.optString("dateString")
                val sust = trackObj.optInt("sust")
                val gust = trackObj.optInt("gust")
                var motion = trackObj.optString("motion")
                if (motion == null) {
                    motion = ""
                }
                val dir = trackObj.optInt("dir")
                val speed = trackObj.optInt("speed")
                val press = trackObj.optInt("press")
                val hWidth = trackObj.optInt("hWidth")
                val tWidth = trackObj.optInt("tWidth")
                // Joining the ids keeps track ids unique across advisories: advisory A with track
                // 3 becomes "A:3".
                val compoundId = "$advisoryID:$id"
                trackList.add(
                    Track(
                        compoundId,
                        advisoryID,
                        seq,
                        lat,
                        lng,
                        dateString,
                        sust,
                        gust,
                        motion,
                        dir,
                        speed,
                        press,
                        hWidth,
                        tWidth
                    )
                )
            }
        } catch (e: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 3: $e")
        }
        return trackList.toList()
    }

    /**
     * A cone point counts as stored when one exists with the same advisory id and sequence number.
     */
    private suspend fun addCones(coneJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "addCones()")
        try {
            for (cone in buildCones(coneJSON)) {
                val exists = coneDao.getConeForAdvisoryIdAndSeq(cone.advisoryID, cone.seq)
                if (exists != null) {
                    Constants.debug(
                        Constants.debug_sql,
                        "Room",
                        "addStorm:found existing cone:" + cone.advisoryID + ":" + cone.seq
                    )
                } else {
                    coneDao.addCone(cone)
                }
            }
        } catch (e: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 4: $e")
        }
    }

    private fun buildCones(coneJSON: JSONArray): List<Cone> {
        Constants.debug(Constants.debug_functions, "Function", "buildCones()")
        val coneList: MutableList<Cone> = ArrayList()
        try {
            for (i in 0 until coneJSON.length()) {
                val coneObject = coneJSON.getJSONObject(i)
                val advisoryID = coneObject.getString("advisoryID")
                val seq = coneObject.getInt("seq")
                val lat = coneObject.getDouble("lat")
                val lng = coneObject.getDouble("lng")

                coneList.add(Cone(advisoryID, seq, lat, lng))
            }
        } catch (e: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 4: $e")
        }
        return coneList.toList()
    }

    /**
     * Parses and stores in one pass; a warning is skipped when one with the same advisory id,
     * type, group and sequence exists. The first malformed entry ends the loop, keeping those
     * stored before it.
     */
    private suspend fun addWarnings(warningJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "addWarnings()")
        try {
            for (i in 0 until warningJSON.length()) {
                val warningObject = warningJSON.getJSONObject(i)
                val advisoryID = warningObject.getString("advisoryID")
                val type = warningObject.getString("type")
                val group = warningObject.getInt("group")
                val seq = warningObject.getInt("seq")
                val lat = warningObject.getDouble("lat")
                val lng = warningObject.getDouble("lng")
                var addWarning = true
                val exists = warningDao.getWarningForAdvisoryIdTypeGroupAndSeq(
                    advisoryID,
                    type,
                    group,
                    seq
                )
                if (exists != null) {
                    Constants.debug(
                        Constants.debug_sql,
                        "Room",
                        "addStorm:found existing warning:$seq"
                    )
                    addWarning = false
                }
                if (addWarning) {
                    Constants.debug(
                        Constants.debug_sql,
                        "Room",
                        "addStorm:adding new warning:$warningObject"
                    )
                    val warning = Warning(advisoryID, type, group, seq, lat, lng)
                    warningDao.addWarning(warning)
                }
            }
        } catch (e: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 5: $e")
        }
    }

    /**
     * Refills all storm state from Room on a new thread and returns at once. Every list and map is
     * cleared first, so readers can see them empty until the thread refills them. The
     * LinkedHashMap keeps each id once, in first-seen order, and the thread ends by setting the
     * manager refresh flag.
     */
    suspend fun rebuildDictionaries() {
        Constants.debug(Constants.debug_functions, "Function", "rebuildDictionaries()")
        val t: Thread = object : Thread() {
            override fun run() {
                val stormsToProcess: MutableMap<String, String> = LinkedHashMap()
                activeStorms.clear()
                selectedStorms.clear()
                stormDictionary.clear()
                advisoryDictionary.clear()
                coneDictionary.clear()
                trackDictionary.clear()
                warningDictionary.clear()
                landfallDictionary.clear()

                // Every stored active id is looked up; a missing storm row is left out of
                // activeStorms, but its id is still processed when active storms are shown.
                for (id in canePreferences.getActiveIds()) {
                    val storm = stormRepository.stormDao.getStormById(id)
                    if (storm != null) {
                        activeStorms.add(storm)
                    }
                    if (canePreferences.showActiveStorms()) {
                        stormsToProcess[id] = id
                    }
                }
                Constants.debug(
                    Constants.debug_threads,
                    "CaneThread",
                    "rebuildMaps() :: selectedStorms"
                )
                if (canePreferences.showSelectedStorms()) {
                    for (id in canePreferences.getSelectedStormIdList()) {
                        stormsToProcess[id] = id

                        val storm = stormRepository.stormDao.getStormById(id)
                        if (storm != null) {
                            selectedStorms.add(storm)
                        }
                    }
                }

                Constants.debug(
                    Constants.debug_threads,
                    "CaneThread",
                    "rebuildMaps() :: stormsToProcess"
                )
                for (stormId in stormsToProcess.keys) {
                    // The entry is written only when the lookup finds the storm, so a missing storm
                    // leaves no key.
                    stormRepository.stormDao.getStormById(stormId)?.let { stormDictionary[stormId] = it }

                    val landfalls = landfallDao.getLandfallsForStormId(stormId)
                    // A null result leaves no landfall key for the storm.
                    if (landfalls != null) {
                        landfallDictionary[stormId] = landfalls
                    }
                    val advisories: List<Advisory> =
                        advisoryDao.getAdvisoriesForStormId(stormId)
                    // Only non-empty advisory lists are stored, which lets readers call last() on
                    // them.
                    if (advisories.size > 0) {
                        advisoryDictionary[stormId] = advisories
                        // Cones, tracks and warnings are kept only for the latest advisory
                        val latestAdvisory: Advisory =
                            advisories[advisories.size - 1]
                        coneDictionary[latestAdvisory.id] =
                            coneDao.getConesForAdvisoryId(latestAdvisory.id)
                        trackDictionary[latestAdvisory.id] =
                            trackDao.getTracksForAdvisoryId(latestAdvisory.id)
                        warningDictionary[latestAdvisory.id] =
                            warningDao.getWarningsForAdvisoryId(latestAdvisory.id)
                    } else {
                        Constants.debug(
                            Constants.debug_threads,
                            "CaneThread",
                            "rebuildMaps() :: stormsToProcess !! 09 !! storm=$stormId"
                        )
                    }
                }
                Constants.debug(
                    Constants.debug_threads,
                    "CaneThread",
                    "rebuildMaps() :: stormsToProcess !! END"
                )
                canePreferences.setManagerNeedsRefresh(true)
            }
        }
        t.start()
    }

    /**
     * Removes the storm's stormDictionary and advisoryDictionary entries and drops it from
     * selectedStorms; its cone, track, warning and landfall entries and any activeStorms entry
     * stay.
     */
    fun removeStormIdFromDictionary(stormId: String) {

        // remove from displayed storm icons
        val stormRemoved = stormDictionary.remove(stormId)
        if (stormRemoved != null) {
            Constants.debug(Constants.debug_never, "Menu", "removed $stormId from stormDictionary")
        }

        // remove from advisoryDictionary
        val advisoriesRemoved = advisoryDictionary.remove(stormId)
        if (advisoriesRemoved != null) {
            Constants.debug(Constants.debug_never, "Menu", "removed $stormId from advisoryDictionary")
        }

        // trigger displayed icons to refresh
        selectedStorms.removeAll { s -> s.id == stormId }
    }

    /**
     * Linear scan of the stored active ids; it returns true on any exact match.
     */
    fun isStormIdActive(stormId: String): Boolean {
        var active = false
        for (x in canePreferences.getActiveIds()) {
            if (stormId == x) active = true
        }
        return active
    }
}
