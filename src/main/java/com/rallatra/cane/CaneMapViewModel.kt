package com.rallatra.cane

import android.app.Application
import android.graphics.Color
import android.graphics.Paint
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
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
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Map screen state is kept in Compose snapshot types, so UI reading these fields recomposes when
 * they change. As an AndroidViewModel, it outlives configuration changes.
 */
class CaneMapViewModel(application: Application) :
    AndroidViewModel(application) {

    val canePreferences = CanePreferences(application.applicationContext)
    var showIntro: MutableState<Boolean> = mutableStateOf(false)
    var showQuickAddDialog: MutableState<Boolean> = mutableStateOf(false)
    var showOnThisDayDialog: MutableState<Boolean> = mutableStateOf(false)
    private var stormDatabase: StormDatabase = StormDatabase.getInstance(application)
    private var stormDao: StormDao = stormDatabase.stormDao()
    private var advisoryDao: AdvisoryDao = stormDatabase.advisoryDao()
    private var coneDao: ConeDao = stormDatabase.coneDao()
    private var trackDao: TrackDao = stormDatabase.trackDao()
    private var warningDao: WarningDao = stormDatabase.warningDao()
    private var landfallDao: LandfallDao = stormDatabase.landfallDao()
    var highlightedStorms: SnapshotStateList<Storm> = mutableStateListOf()
    var activeStorms: SnapshotStateList<Storm> = mutableStateListOf()
    var selectedStorms: SnapshotStateList<Storm> = mutableStateListOf()
    var stormDictionary: SnapshotStateMap<String, Storm> = mutableStateMapOf()
    var advisoryDictionary: SnapshotStateMap<String, List<Advisory>> = mutableStateMapOf()
    var coneDictionary: SnapshotStateMap<String, List<Cone>> = mutableStateMapOf()
    var trackDictionary: SnapshotStateMap<String, List<Track>> = mutableStateMapOf()
    var warningDictionary: SnapshotStateMap<String, List<Warning>> = mutableStateMapOf()
    var landfallDictionary: SnapshotStateMap<String, List<Landfall>> = mutableStateMapOf()
    /**
     * Increments and reads are atomic across threads without locking.
     */
    var syncCount = AtomicInteger(0)
    var activeCount = AtomicInteger(0)
    var showUserLocation: MutableState<Boolean> = mutableStateOf(canePreferences.showUserLocation())
    /**
     * Date(0L).time is 0 ms, the epoch, so any real timestamp compares as later than this initial
     * value.
     */
    var lastSync: Long = Date(0L).time
    var lastRefresh: Long = Date(0L).time
    private val showHybridMap: MutableState<Boolean> = mutableStateOf(canePreferences.showHybridMap())
    private val scaleButtonWasTapped: MutableState<Boolean> = mutableStateOf(false)
    var titleString by mutableStateOf("CaneApp")
        private set
    /**
     * The setter is private, so callers change the bounds only through newMapBounds, and Compose
     * observes every write.
     */
    var mapBounds: LatLngBounds by mutableStateOf(Constants.defaultBounds)
        private set
    private var circleObject = JSONObject()
    private var circleArray = JSONArray()
    private var logoJSONArray = JSONArray()
    private var triangleArray = JSONArray()
    private var investArray: SnapshotStateList<JSONObject> = mutableStateListOf()
    private var catalogYears: SnapshotStateList<Int> = mutableStateListOf()
    private var catalogDetails: SnapshotStateList<JSONObject> = mutableStateListOf()
    private var catalogStorms: SnapshotStateList<String> = mutableStateListOf()
    private val state: MutableState<MapState> = mutableStateOf(MapState(null))
    private var trackPolylines: SnapshotStateList<PolylineClusterItem> = mutableStateListOf()
    private var trackHighlight: SnapshotStateList<PolylineClusterItem> = mutableStateListOf()
    private var outlineArray: SnapshotStateList<PolygonClusterItem> = mutableStateListOf()
    private var conePolygons: SnapshotStateList<PolygonClusterItem> = mutableStateListOf()
    private var logoPolygons: SnapshotStateList<PolygonClusterItem> = mutableStateListOf()
    private var categoryPolygons: SnapshotStateList<PolygonClusterItem> = mutableStateListOf()
    private var logoMarkers: SnapshotStateList<MarkerOptions> = mutableStateListOf()
    private var userLocationEnabled: MutableState<Boolean> = mutableStateOf(canePreferences.userLocationEnabled())
    private var mapProperties: MutableState<MapProperties> = mutableStateOf(
        MapProperties(
            isMyLocationEnabled = canePreferences.userLocationEnabled(),
            mapType = MapType.HYBRID
        )
    )
    private var stormRepository = StormRepository(stormDatabase.stormDao())

    init {
        val versionId = canePreferences.getVersionId()
        // The run count is incremented before either branch logs it, so the first run reports a
        // count that already includes this launch.
        canePreferences.incrementAppRunCount()
        // The saved user position is reset to 0.0, 0.0 on every launch, whatever was stored
        // before.
        canePreferences.setUserLat(0.0)
        canePreferences.setUserLng(0.0)
        // An empty stored version id marks a first run. This branch writes every default
        // preference and then stores Constants.VERSION_ID, so later launches take the else branch.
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
            val uuid = UUID.randomUUID().toString()
            canePreferences.setShareGenericId(true)
            canePreferences.setUserUUID(uuid)
        } else {
            showIntro.value = false
            canePreferences.setShowIntro(false)
            Constants.debug(
                Constants.debug_always, "App",
                "CaneApp run count=" + canePreferences.getAppRunCount()
            )
            // A stored version id that differs from Constants.VERSION_ID is only logged here. No
            // preference or table is changed in this block.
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
        Constants.debug(0, "App", "CaneApp starting...")
        mapBounds = Constants.defaultBounds
        // Shapes for the circle, logo and triangle overlays
        val circleText = application.assets.open("circle.js").bufferedReader().use { it.readText() }
        circleObject = JSONObject(circleText)
        // optJSONArray returns null for a missing key or a non-array value, so the matching array
        // stays empty instead of failing.
        circleObject.optJSONArray("circles")?.let { circleArray = it }
        circleObject.optJSONArray("cane")?.let { logoJSONArray = it }
        circleObject.optJSONArray("triangle")?.let { triangleArray = it }
        emptyList<Any>()
        titleString = "Welcome to CaneApp"
        canePreferences.setManagerNeedsRefresh(true)
        canePreferences.setForceBoundsFocus(true)
        val userUUID = canePreferences.userUUID()
        canePreferences.shareGenericId()
        canePreferences.showUserLocation()
        // A fresh UUID is generated on every launch but stored only when none is saved yet. This
        // covers installs that have a version id but no user UUID.
        val newUUID = UUID.randomUUID().toString()
        if (userUUID == "") {
            canePreferences.setShareGenericId(true)
            canePreferences.setUserUUID(newUUID)
        }
    }

    /**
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
        // Dp.value returns the number unchanged, so textSize here is 30 pixel units, not scaled by
        // screen density.
        textSize = 30f.dp.value
    }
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
     * This returns the MutableState itself, so callers can observe it and write to it directly.
     */
    fun getShowHybridMap(): MutableState<Boolean> {
        return showHybridMap
    }

    /**
     * This changes only the in-memory state. The hybrid-map preference in canePreferences is not
     * written here.
     */
    fun setShowHybridMap(newValue: Boolean) {
        showHybridMap.value = newValue
    }

    fun getScaleButtonWasTapped(): MutableState<Boolean> {
        return scaleButtonWasTapped
    }

    fun setScaleButtonWasTapped(newValue: Boolean) {
        scaleButtonWasTapped.value = newValue
    }

    fun newMapBounds(newValue: LatLngBounds) {
        mapBounds = newValue
    }
}
