/*
 * Builds, once at construction, the lists of landfall and maxSust records for today's month and
 * day. Both asset files are read whole and parsed as JSON objects keyed by day. The entries under
 * today's key are copied into Compose state lists that the UI can observe. Any exception during
 * the day lookup is logged, not rethrown, and leaves the lists as filled so far.
 */
package com.rallatra.cane

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import com.rallatra.cane.room.StormDatabase
import com.rallatra.cane.room.StormRepository
import com.rallatra.cane.util.Constants
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONObject

/**
 * ViewModel holding the landfall and maxSust records listed for today's date
 */
@Suppress("DEPRECATION")
class OnThisDayViewModel(
    application: Application
) :
    AndroidViewModel(application) {

    val canePreferences: CanePreferences = CanePreferences(application.applicationContext)

    var stormDatabase: StormDatabase
    var stormRepository: StormRepository

    var landfallList = mutableStateListOf<JSONObject>()
    var maxSustList = mutableStateListOf<JSONObject>()
    var dayKey = ""
    var dayString = ""

    init {
        stormDatabase = StormDatabase.getInstance(application)
        stormRepository = StormRepository(stormDatabase.stormDao())

        // These defaults stay in place if formatting the current date fails inside the try below.
        dayKey = "0101"
        dayString = "01 Jan"

        val maxSustJsonString: String
        application.assets.open("maxSust.js")
            .bufferedReader()
            .use { reader ->
                maxSustJsonString = reader.readText()
            }
        val maxSustJsonObject = JSONObject(maxSustJsonString)

        val landfallJsonString: String
        application.assets.open("landfallDates.js")
            .bufferedReader()
            .use { reader ->
                landfallJsonString = reader.readText()
            }
        val landfallJsonObject = JSONObject(landfallJsonString)

        try {
            // For example, 4 July formats as "0704" for the JSON key and "04 Jul" for display,
            // with the month abbreviation taken from the default locale.
            val dtfOfStormKey = DateTimeFormatter.ofPattern("MMdd")
            val dtfOfStringDay = DateTimeFormatter.ofPattern("dd MMM")
            val now = ZonedDateTime.now()
            dayKey = dtfOfStormKey.format(now)
            dayString = dtfOfStringDay.format(now)

            // optJSONArray returns null when no array sits under today's key, so a day with no
            // records leaves the list empty.
            val landfallArray = landfallJsonObject.optJSONArray(dayKey)
            if (landfallArray != null) {
                for (i in 0 until landfallArray.length()) {
                    // Array elements that are not JSON objects give null here and are skipped.
                    landfallArray.optJSONObject(i)?.let { entry ->
                        landfallList.add(entry)
                    }
                }
            }

            val maxSustArray = maxSustJsonObject.optJSONArray(dayKey)
            if (maxSustArray != null) {
                for (i in 0 until maxSustArray.length()) {
                    maxSustArray.optJSONObject(i)?.let { entry ->
                        maxSustList.add(entry)
                    }
                }
            }
        } catch (e: Exception) {
            Constants.debug(
                Constants.debug_time,
                "TDIH",
                "Init OnThisDayViewModel exception:${e.message}"
            )
        }
    }
}
