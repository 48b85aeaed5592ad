package com.rallatra.cane

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.rallatra.cane.room.Advisory
import com.rallatra.cane.room.Storm
import com.rallatra.cane.room.Track
import com.rallatra.cane.util.Constants.Companion.debug
import com.rallatra.cane.util.Constants.Companion.debug_always
import com.rallatra.cane.util.Constants.Companion.debug_functions
import com.rallatra.cane.util.Constants.Companion.debug_sync
import com.rallatra.cane.util.Constants.Companion.hightlightHex
import com.rallatra.cane.util.Constants.Companion.investHex
import com.rallatra.cane.util.Constants.Companion.trackHex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds the map's storm state: active, selected, highlighted and invest storms, their track
 * polylines, and the advisory and track lookups. Most lists are Compose state, so changing them
 * recomposes whatever reads them.
 */
class CaneMapViewModel(application: Application)
    : AndroidViewModel(application) {

    private val _favorites = MutableLiveData<Boolean>()
    val canePreferences = CanePreferences(_favorites, application.applicationContext)
    private var showIntro = mutableStateOf(canePreferences.showIntro())
    /**
     * Counts fetches still in progress. Each fetch increments it on entry and decrements it after
     * its try/catch, so a failed fetch still releases its count.
     */
    var syncCount = AtomicInteger(0)
        private set

    private var activeStorms = mutableStateListOf<Storm>()
    private var selectedStorms = mutableStateListOf<Storm>()

    private var trackHighlight = mutableStateListOf<PolylineClusterItem>()
    private var highlightedStorms = mutableStateListOf<Storm>()
    private var trackPolylines = mutableStateListOf<PolylineClusterItem>()
    private var advisoryDictionary = mutableStateMapOf<String, List<Advisory>>()
    private var trackDictionary = mutableStateMapOf<String, List<Track>>()
    var investArray = mutableStateListOf<JSONObject>()
        private set

    // Fetches the list of active storms, then the detail file of each one.
    suspend fun getActiveSuspend() {
        debug(debug_functions, "Function", "getActiveSuspend()")
        withContext(Dispatchers.IO) {
            syncCount.incrementAndGet()
            try {
                val activeJSON =
                    JSONObject(URL("https://service.storms.example/active2.js").readText(Charsets.UTF_8))
                val activeJA = activeJSON.getJSONArray("activeStorms")
                val stormFileJA = activeJSON.getJSONArray("details")

                debug(debug_sync, "Sync", "activeIds.clear")
                // A refresh is flagged when ids existed before the clear, so dropping every storm
                // still forces a refresh even if the new list is empty.
                if (canePreferences.getActiveIds().count() > 0) {
                    canePreferences.setDictionaryNeedsRefresh(true)
                }
                canePreferences.clearActiveIds()

                // activeStorms and details are paired by index: the detail file at position i is
                // taken to belong to the id at position i.
                for (i in 0 until activeJA.length()) {
                    val str = activeJA.optString(i)
                    if (str != null) {
                        canePreferences.addActiveId(str)
                        canePreferences.setDictionaryNeedsRefresh(true)
                        debug(debug_sync, "Sync", "activeIds.add:sid:$i:$str")
                    }

                    val stormJSONFileString = stormFileJA.optString(i)
                    if (stormJSONFileString != null) {
                        val stormResponse =
                            URL("https://service.storms.example/$stormJSONFileString").readText(
                                Charsets.UTF_8
                            )
                        debug(debug_sync, "Sync", "GOT stormResponse:$stormResponse")
                        val stormJSON = JSONObject(stormResponse)
                        debug(debug_sync, "Sync", "GOT stormObj")
                        addStorm(stormJSON)
                        canePreferences.setManagerNeedsRefresh(true)
                    }
                }
            } catch (e: Exception) {
                debug(debug_always, "EXCEPTION", "CATCH:Could not parse active2.js malformed JSON: $e")
                e.message?.let {
                    debug(debug_always, "JSON", it)
                }
            }
            syncCount.decrementAndGet()
            canePreferences.setManagerNeedsRefresh(true)
            // activeCount counts every attempt, whether it succeeded or failed.
            activeCount.incrementAndGet()
            lastSync = Date(0).time
        }
    }

    fun getInvest() {
        debug(debug_functions, "Function", "getInvest()")
        viewModelScope.launch {
            getInvestSuspend()
        }
    }

    suspend fun getInvestSuspend() {
        debug(debug_functions, "Function", "getInvestSuspend()")
        withContext(Dispatchers.IO) {
            syncCount.incrementAndGet()
            try {
                val investJSON = JSONObject(URL("https://service.storms.example/invest/invest.js").readText())
                val investArrayJSON = investJSON.getJSONArray("invests")
                // Clearing happens only after invest.js has been fetched and parsed, so a failed
                // fetch keeps the previous invests.
                investArray.clear()
                for (i in 0 until investArrayJSON.length()) {
                    val inv = investArrayJSON.getJSONObject(i)
                    investArray.add(inv)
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

    fun rebuildMapOverlays() {
        debug(debug_functions, "Function", "rebuildMapOverlays()")
        rebuildTrack()
        rebuildCones()
        rebuildOutline()
        rebuildStormLogos()
        rebuildTitleString()
        // Runs last so the highlight is drawn from the storm and invest lists as they stand now.
        resetHighlight()

        // Keeps the counter from staying below zero so later checks against it still work.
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

        // Map properties and bounds are updated before the overlays are rebuilt.
        updateMapProperties()
        updateLatLngBounds()
        rebuildMapOverlays()
    }

    /**
     * Uses a fixed precedence: active storms first, then selected storms, then invests. An empty
     * highlighted id means nothing is highlighted.
     */
    fun resetHighlight() {
        debug(debug_functions, "Function", "resetHighlight()")
        var isStillHighlighted = false
        highlightedStorms.clear()
        debug(debug_functions, "Function", "resetHighlight()")
        if (canePreferences.highlightedStormId() != "") {
            for (storm in activeStorms) {
                if (storm.id != null) {
                    if (storm.id == canePreferences.highlightedStormId()) {
                        highlightedStorms.add(storm)
                        trackHighlight.add(buildPolylineForStorm(storm, hightlightHex,0))
                        isStillHighlighted = true
                    }
                }
            }

            if (!isStillHighlighted) {
                for (stormJSON in selectedStorms) {
                    if (stormJSON.id == canePreferences.highlightedStormId()) {
                        highlightedStorms.add(stormJSON)
                        trackHighlight.add(buildPolylineForStorm(stormJSON, hightlightHex, 0))
                        isStillHighlighted = true
                    }
                }

                if (!isStillHighlighted) {
                    // Every invest with a matching id is added here, not just the first.
                    for (invest in investArray) {
                        if (invest.optString("id", "") == canePreferences.highlightedStormId()) {
                            val str = buildStorm(invest)

                            if (str != null) {
                                highlightedStorms.add(str)
                                trackHighlight.add(buildPolylineForStorm(str, hightlightHex, 0))
                            }
                        }
                    }
                }
            }
        }
    }


    fun rebuildTitleString() {
        debug(debug_functions, "Function", "rebuildTitleString()")
        // Keyed by id, so a storm that is both active and selected counts once.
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

        // Only a count of exactly one is singular. For example, 0 gives "0 Storms" and 1 storm
        // plus invests gives "1 Storm+".
        val pl = if (s != 1) "s" else ""

        // The title is left alone while the intro is showing.
        if (!canePreferences.showIntro()) {
            setTitleString("$s Storm$pl$inv")
        }
    }

    fun rebuildTrack() {
        debug(debug_functions, "Function", "rebuildTrack()")
        // The list is replaced with a new instance rather than cleared.
        trackPolylines = mutableStateListOf()
        if (canePreferences.showActiveStorms()) {
            for (storm in activeStorms) {
                trackPolylines.add(buildPolylineForStorm(storm, trackHex, 0))
                val advisories: List<Advisory>? = advisoryDictionary[storm.id]
                if (advisories != null) {
                    // Each advisory list kept in advisoryDictionary must be non-empty, because
                    // last() throws on an empty list. The future track is looked up by the id of
                    // the latest advisory.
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
                // A selected storm that is also active was already drawn in the active pass, so it
                // is skipped here to avoid a duplicate line.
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

}
