package com.rallatra.cane

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import com.rallatra.cane.room.Advisory
import com.rallatra.cane.room.AdvisoryDao
import com.rallatra.cane.room.Cone
import com.rallatra.cane.room.ConeDao
import com.rallatra.cane.room.Landfall
import com.rallatra.cane.room.LandfallDao
import com.rallatra.cane.room.Storm
import com.rallatra.cane.room.StormDao
import com.rallatra.cane.room.StormRepository
import com.rallatra.cane.room.Track
import com.rallatra.cane.room.TrackDao
import com.rallatra.cane.room.Warning
import com.rallatra.cane.room.WarningDao
import com.rallatra.cane.util.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray

class CaneMapViewModel(application: Application, private val canePreferences: CanePreferences) :
    AndroidViewModel(application) {
    var stormDao: StormDao
    var advisoryDao: AdvisoryDao
    var coneDao: ConeDao
    var trackDao: TrackDao
    var warningDao: WarningDao
    var landfallDao: LandfallDao
    var selectedStorms: SnapshotStateList<Storm>
    var activeStorms: SnapshotStateList<Storm>
    var showAll = true
    var stormDictionary: SnapshotStateMap<String?, Storm?>
    var advisoryDictionary: SnapshotStateMap<String?, List<Advisory>>
    var coneDictionary: SnapshotStateMap<String?, List<Cone>>
    var trackDictionary: SnapshotStateMap<String?, List<Track>>
    var warningDictionary: SnapshotStateMap<String?, List<Warning>>
    var landfallDictionary: SnapshotStateMap<String?, List<Landfall>>
    var stormRepository: StormRepository

    init {
        val db = CaneDatabase.getDatabase(application)

        stormDao = db.stormDao()
        advisoryDao = db.advisoryDao()
        coneDao = db.coneDao()
        trackDao = db.trackDao()
        warningDao = db.warningDao()
        landfallDao = db.landfallDao()
        stormRepository = StormRepository(stormDao)

        selectedStorms = mutableStateListOf()
        activeStorms = mutableStateListOf()
        stormDictionary = mutableStateMapOf()
        advisoryDictionary = mutableStateMapOf()
        coneDictionary = mutableStateMapOf()
        trackDictionary = mutableStateMapOf()
        warningDictionary = mutableStateMapOf()
        landfallDictionary = mutableStateMapOf()
        // Rebuilding starts from the constructor, so all dictionaries start empty and fill in once
        // the database reads finish.
        GlobalScope.launch {
            rebuildDictionaries()
        }
    }

    private suspend fun loadLandfalls(landfallsJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "loadLandfalls()")
        for (landfall in buildLandfalls(landfallsJSON)) {
            // Landfalls are deduplicated by id, so an existing row keeps its stored values.
            if (!landfallDao.landfallExists(landfall.id)) {
                landfallDao.addLandfall(landfall)
            }
        }
    }

    private fun buildLandfalls(landfallsJSON: JSONArray): List<Landfall> {
        Constants.debug(Constants.debug_functions, "Function", "buildLandfalls()")
        val landfallList: MutableList<Landfall> = ArrayList()
        // The try wraps the whole loop. A bad element stops parsing there, and only the landfalls
        // built before it are returned. Every field here is read with get*, so any missing key
        // aborts the rest.
        try {
            for (i in 0 until landfallsJSON.length()) {
                val landfallObj = landfallsJSON.getJSONObject(i)
                val id = landfallObj.getString("id")
                val stormName = landfallObj.getString("stormName")
                val stormId = landfallObj.getString("stormID")
                val prettyDate = landfallObj.getString("prettyDate")
                val lat = landfallObj.getDouble("lat")
                val lng = landfallObj.getDouble("lng")
                val state = landfallObj.getString("state")
                val country = landfallObj.getString("country")
                val intensity = landfallObj.getInt("intensity")
                landfallList.add(
                    Landfall(
                        id,
                        stormName,
                        stormId,
                        prettyDate,
                        lat,
                        lng,
                        state,
                        country,
                        intensity
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 6: $e")
        }
        return landfallList.toList()
    }

    private fun buildAdvisories(advisoryJSON: JSONArray): List<Advisory> {
        Constants.debug(Constants.debug_functions, "Function", "buildAdvisories()")
        val advisoryList: MutableList<Advisory> = ArrayList()
        // One bad element ends the loop, and only earlier advisories are returned. id, name,
        // stormID, seq, lat, lng and dateString are required. The optInt fields fall back to 0
        // when absent.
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
        } catch (e: java.lang.Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 2: $e")
        }
        return advisoryList.toList()
    }

    private suspend fun addTracks(trackJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "addTracks()")
        try {
            for (track in buildTracks(trackJSON)) {
                // Tracks already stored under the same compound id are left untouched, so repeated
                // loads never overwrite an existing row.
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
        } catch (e: java.lang.Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 2: $e")
        }
    }

    private fun buildTracks(trackJSON: JSONArray): List<Track> {
        Constants.debug(Constants.debug_functions, "Function", "buildTracks()")
        val trackList: MutableList<Track> = ArrayList()
        // As with advisories, a failure stops the loop and keeps only the tracks built so far.
        // Here dateString is optional, while id, advisoryID, seq, lat and lng are required.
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
                // The track id is prefixed with its advisory id, so equal ids from different
                // advisories stay distinct. For advisoryID "A1" and id "3" this gives "A1:3", the
                // value addTracks looks up.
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
        } catch (e: java.lang.Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 3: $e")
        }
        return trackList.toList()
    }

    private suspend fun addCones(coneJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "addCones()")
        try {
            for (cone in buildCones(coneJSON)) {
                // A cone is identified by advisory id plus seq. One already stored for that pair
                // is skipped rather than replaced.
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
        } catch (e: java.lang.Exception) {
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
        } catch (e: java.lang.Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 4: $e")
        }
        return coneList.toList()
    }

    private suspend fun addWarnings(warningJSON: JSONArray) {
        Constants.debug(Constants.debug_functions, "Function", "addWarnings()")
        try {
            // Parsing and inserting happen in one pass. A malformed element stops the loop, but
            // warnings inserted before it remain.
            for (i in 0 until warningJSON.length()) {
                val warningObject = warningJSON.getJSONObject(i)
                val advisoryID = warningObject.getString("advisoryID")
                val type = warningObject.getString("type")
                val group = warningObject.getInt("group")
                val seq = warningObject.getInt("seq")
                val lat = warningObject.getDouble("lat")
                val lng = warningObject.getDouble("lng")
                var addWarning = true
                // A warning counts as a duplicate only when advisory id, type, group and seq all
                // match. Rows added before a parse failure stay in the database.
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
        } catch (e: java.lang.Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 5: $e")
        }
    }

    suspend fun rebuildDictionaries() {
        Constants.debug(Constants.debug_functions, "Function", "rebuildDictionaries()")
        // The work runs on a new plain Thread, so this suspend function returns as soon as the
        // thread starts. Callers cannot rely on the lists and maps being filled when it returns.
        val t: Thread = object : Thread() {
            override fun run() {
                // Ids go in as keys, so a storm that is both active and selected is processed
                // once. Insertion order is kept: active ids first, then any selected ids not
                // already present.
                val stormsToProcess: MutableMap<String, String> = LinkedHashMap()
                // Every list and map is emptied before any storm is reloaded. Composables
                // observing them may briefly see nothing until the loop below fills them again.
                activeStorms.clear()
                selectedStorms.clear()
                stormDictionary.clear()
                advisoryDictionary.clear()
                coneDictionary.clear()
                trackDictionary.clear()
                warningDictionary.clear()
                landfallDictionary.clear()

                // activeStorms is filled whether or not active storms are shown. Only the later
                // dictionary work depends on showActiveStorms().
                for (id in canePreferences.activeIds) {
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
                    for (id in canePreferences.selectedStormIdList) {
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
                    // The entry is written even when the lookup returns null, so a missing storm
                    // still leaves its id as a key with a null value.
                    stormDictionary[stormId] = stormRepository.stormDao.getStormById(stormId)

                    val landfalls = landfallDao.getLandfallsForStormId(stormId)
                    if (landfalls != null) {
                        landfallDictionary[stormId] = landfalls
                    }
                    val advisories: List<Advisory> =
                        advisoryDao.getAdvisoriesForStormId(stormId)
                    // A storm with no advisories gets a storm entry but no advisory, cone, track
                    // or warning entries.
                    if (advisories.size > 0) {
                        advisoryDictionary[stormId] = advisories
                        // Cones, tracks and warnings are kept only for the latest advisory
                        val latestAdvisory: Advisory =
                            advisories[advisories.size - 1]
                        // Cone, track and warning maps are keyed by advisory id, not storm id.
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
                // Set only after every dictionary has been rebuilt, so the refresh flag never goes
                // up on a half-filled state.
                canePreferences.managerNeedsRefresh = true
            }
        }
        t.start()
    }

    /**
     * This only touches the in-memory state. The id stays in preferences, so the next
     * rebuildDictionaries brings the storm back if it is still active or selected.
     */
    fun removeStormIdFromDictionary(stormId: String) {

        // remove from displayed storm icons
        val stormRemoved = stormDictionary.remove(stormId)
        // Cone, track and warning entries are keyed by advisory id and are not removed here.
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
     * The result is true if any active id equals stormId. An empty active list gives false.
     */
    fun isStormIdActive(stormId: String): Boolean {
        var active = false
        for (x in canePreferences.activeIds) {
            if ((stormId == x)) active = true
        }
        return active
    }
}
