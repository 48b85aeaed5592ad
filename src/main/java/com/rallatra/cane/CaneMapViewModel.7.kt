package com.rallatra.cane

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallatra.cane.room.Advisory
import com.rallatra.cane.room.AdvisoryDao
import com.rallatra.cane.room.Storm
import com.rallatra.cane.room.StormDao
import com.rallatra.cane.util.Constants
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Stores fetched storm JSON in Room: the storm row is inserted or refreshed, then its advisories
 * are stored when the stored advisory count differs from the fetched count.
 */
class CaneMapViewModel(app: Application) : AndroidViewModel(app) {
    private var stormDao: StormDao
    private var advisoryDao: AdvisoryDao

    private fun preAddStorm(stormJSON: JSONObject) {
        // Runs on viewModelScope, so the store stops if the ViewModel is cleared before it
        // finishes.
        viewModelScope.launch {
            addStorm(stormJSON)
        }
    }

    private suspend fun addStorm(stormJSON: JSONObject) {
        Constants.debug(Constants.debug_functions, "Function", "addStorm()")
        // A storm that fails to parse is dropped whole, and none of its advisories are stored
        // either.
        val storm = buildStorm(stormJSON) ?: return

        // check if the storm already exists
        val now = Date()
        var stormExists = false


        /////////////////////////////////////////////////////////////////////
        // SQL: Find a match for this already in the Storm table
        //
        //      If we already have the storm, its stored details are
        //      updated when they differ from the fetched ones.
        //////////////////////////////////////////////////////////
        val existingStorm = stormDao.getStormById(storm.getId())
        // The lookup is by id, so the id is never compared or copied below; stormExists then keeps
        // the insert from running for a known storm.
        if (existingStorm != null) {
            Constants.debug(Constants.debug_sql, "Room", "addStorm:found existing storm:" + storm.getId())
            stormExists = true

            // update the existing storm - it's possible the information has changed slightly

            // do some checking to see if the details of the storm have changed
            var stormUpdate = false
            // Any single differing field marks the storm for update, and then every field is
            // copied, not only the changed ones.
            if (existingStorm.getName() != storm.getName()) stormUpdate = true
            if (existingStorm.getFullName() != storm.getFullName()) stormUpdate = true
            if (existingStorm.getSeq() != storm.getSeq()) stormUpdate = true
            if (existingStorm.getYear() != storm.getYear()) stormUpdate = true
            if (existingStorm.getRegion() != storm.getRegion()) stormUpdate = true
            if (existingStorm.getScale() != storm.getScale()) stormUpdate = true
            if (existingStorm.getBeginString() != storm.getBeginString()) stormUpdate = true
            if (existingStorm.getEndString() != storm.getEndString()) stormUpdate = true
            if (existingStorm.getMinLat() != storm.getMinLat()) stormUpdate = true
            if (existingStorm.getMaxLat() != storm.getMaxLat()) stormUpdate = true
            if (existingStorm.getMinLng() != storm.getMinLng()) stormUpdate = true
            if (existingStorm.getMaxLng() != storm.getMaxLng()) stormUpdate = true
            if (existingStorm.getMaxSust() != storm.getMaxSust()) stormUpdate = true
            if (existingStorm.getMaxGust() != storm.getMaxGust()) stormUpdate = true
            if (existingStorm.getMinPress() != storm.getMinPress()) stormUpdate = true
            if (existingStorm.getMaxSpeed() != storm.getMaxSpeed()) stormUpdate = true
            if (existingStorm.getMaxHWidth() != storm.getMaxHWidth()) stormUpdate = true
            if (existingStorm.getMaxTWidth() != storm.getMaxTWidth()) stormUpdate = true

            // If the storm has changed, update the values in the existing storm
            if (stormUpdate) {

                // copy all values from the fetched storm
                existingStorm.setName(storm.getName())
                // The existing row is kept and overwritten field by field, so the database write
                // below goes to the same row.
                existingStorm.setFullName(storm.getFullName())
                existingStorm.setSeq(storm.getSeq())
                existingStorm.setYear(storm.getYear())
                existingStorm.setRegion(storm.getRegion())
                existingStorm.setScale(storm.getScale())
                existingStorm.setBeginString(storm.getBeginString())
                existingStorm.setEndString(storm.getEndString())
                existingStorm.setMinLat(storm.getMinLat())
                existingStorm.setMaxLat(storm.getMaxLat())
                existingStorm.setMinLng(storm.getMinLng())
                existingStorm.setMaxLng(storm.getMaxLng())
                existingStorm.setMaxSust(storm.getMaxSust())
                existingStorm.setMaxGust(storm.getMaxGust())
                existingStorm.setMinPress(storm.getMinPress())
                existingStorm.setMaxSpeed(storm.getMaxSpeed())
                existingStorm.setMaxHWidth(storm.getMaxHWidth())
                existingStorm.setMaxTWidth(storm.getMaxTWidth())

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
            Constants.debug(Constants.debug_sql, "Room", "addStorm:adding new storm:" + storm.getId())
            stormDao.addStorm(storm)
        }


        /////////////////////////////////////////////////////////////////////
        // SQL: Get any existing advisories in the Advisories table
        //      for the storm. Once we know what we have, we will know
        //      what new we need to fetch.
        /////////////////////////////////////////////////////////////////////

        // set up a count for how many advisories the fetched storm has
        val jsonAdvisories: JSONArray? = stormJSON.optJSONArray("advisories")
        // A storm with no "advisories" array counts as 0.
        val advisoryCount = if (jsonAdvisories != null) jsonAdvisories.length() else 0

        // we only care about existing advisories as they pertain to THIS storm, so set them up here
        var processAdvisories = false
        // Nothing is stored for the advisories unless a last advisory is found for this storm.
        val lastAdvisory: JSONObject? = getLastAdvisoryForStorm(stormJSON)
        if (lastAdvisory != null) {
            val latestAdvisoryId = lastAdvisory.optString("id")
            if (latestAdvisoryId != null) {
                val existingAdvisoryCount: Int = advisoryDao.getAdvisoryCountForStormId(storm.getId())
                advisoryDao.getMaxAdvisoryForStorm(storm.getId())

                // only process advisories when the stored count differs from the fetched count
                if (existingAdvisoryCount != advisoryCount) {
                    processAdvisories = true
                } else {
                    Constants.debug(Constants.debug_sql, "SQL", "Already processed all advisories:" + storm.getId() + "==" + latestAdvisoryId)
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
                // An empty array is never passed on, so addAdvisories always gets at least one
                // entry.
                if (advisories.length() > 0) {
                    addAdvisories(advisories)
                }
            }
        }
    }

    private fun buildStorm(stormJSON: JSONObject): Storm? {
        Constants.debug(Constants.debug_functions, "Function", "buildStorm()")
        try {
            // A missing key or a value of the wrong type throws here. So does anything else in
            // this block, including the date conversion. Any throw makes the whole storm null.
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
            val beginTime = dateForString(beginString).toLocalDateTime()
            val endTime = dateForString(endString).toLocalDateTime()

            // Add the Storm
            return Storm(id, name, fullName, seq, year, region, scale, beginString, endString, minLat, maxLat, minLng, maxLng, maxSust, maxGust, minPress, maxStormSpeed, maxHWidth, maxTWidth)
        } catch (ex: Exception) {
            Constants.debug(Constants.debug_always, "Room", "Room Exception 1: $ex")
        }
        return null
    }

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
            // One try covers the whole loop. An exception stops the remaining advisories, but
            // those already inserted stay stored.
            for (advisory in advisories) {
                val now = Date()
                var addAdvisory = true
                // An advisory already stored is skipped along with its cones, tracks and warnings,
                // so these are only ever added together with a new advisory.
                if (advisoryDao.getAdvisoryById(advisory.getId()) != null) {
                    Constants.debug(Constants.debug_sql, "Room", "addAdvisories:found existing advisory:" + advisory.getId())
                    addAdvisory = false
                }

                // only new advisories get stored, together with their cones, tracks and warnings
                if (addAdvisory) {
                    Constants.debug(Constants.debug_sql, "Room", "addAdvisories:adding new advisory:" + advisory.getId())
                    // The advisory row is written before its cones, tracks and warnings.
                    advisoryDao.addAdvisory(advisory)

                    val cones = conesById[advisory.getId()]
                    if (cones != null && cones.length() > 0) {
                        addCones(cones)
                    }
                    val tracks = tracksById[advisory.getId()]
                    if (tracks != null && tracks.length() > 0) {
                        addTracks(tracks)
                    }
                    val warnings = warningsById[advisory.getId()]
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
     * Both DAOs come from the same database instance obtained from the application context, so
     * they outlive any single screen.
     */
    init {
        stormDao = CaneDatabase.getDatabase(app).stormDao()
        advisoryDao = CaneDatabase.getDatabase(app).advisoryDao()
    }
}
