package com.rallatra.cane.util

import android.util.Log
import androidx.compose.ui.graphics.Color
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.rallatra.cane.CanePreferences
import org.json.JSONObject
import java.net.URL
import java.time.Year
import kotlin.math.roundToInt

/**
 * App-wide values. Everything sits in the companion object, so callers use Constants.X or import
 * Constants.Companion.X.
 */
class Constants {
    companion object {
        const val VERSION_ID = "1.0.0"
        // The closing year of the menu's copyright line.
        val yearString: String = Year.now().toString()

        /**
         * Log levels for debug(). debug_always (exceptions) always logs and debug_never never does;
         * the others log only while listed in debugLevelsOn.
         */
        const val debug_never = 0
        const val debug_always = 1
        const val debug_functions = 2
        const val debug_sync = 3
        const val debug_sql = 4
        const val debug_bounds = 5
        const val debug_threads = 6
        const val debug_time = 7
        const val debug_outline = 8

        // The switch: add levels here to turn their logging on.
        private val debugLevelsOn = setOf<Int>()

        fun debug(level: Int, tag: String, msg: String) {
            if (level == debug_always || (level != debug_never && level in debugLevelsOn)) {
                Log.d(tag, msg)
            }
        }

        /**
         * Every storm-data URL is built here. When the system property cane.server is set (e.g.
         * "http://127.0.0.1:8765") it replaces the scheme and host of url; otherwise url is used as written.
         */
        fun serverURL(url: String): URL {
            val server = System.getProperty("cane.server") ?: return URL(url)
            val pathStart = url.indexOf('/', url.indexOf("://") + 3)
            return URL(server.trimEnd('/') + if (pathStart < 0) "" else url.substring(pathStart))
        }

        // Home view: about five degrees around the default camera position (25.77, -80.20).
        val defaultBounds = LatLngBounds(LatLng(20.77, -85.20), LatLng(30.77, -75.20))
        // Degrees of padding added around each point when the camera frames storms.
        const val defaultOffset = 0.5
        // Milliseconds between server syncs and between overlay refresh checks.
        const val syncInterval = 180000L
        const val refreshInterval = 1000L
        // Logo markers show only when the camera zoom is above this.
        const val minimumMarkerZoomLevel = 6f

        /**
         * The walkthrough's pages, shown in order. Next on page 2 asks for the location, so that
         * page tells what it is for.
         */
        val introPages = listOf(
            "Welcome! This map shows the active tropical storms and hurricanes.",
            "Tap the title to list the storms. Tap a storm to focus on its track and forecast cone.",
            "Your location can be shown on the map. Allow location access when asked, or turn it off in the menu.",
            "The menu adds past storms, shows what happened on this date and changes units and map type.",
            "That's it. Tap Done to start tracking."
        )

        // Compose colours of the screens.
        val caneForegroundColor = Color(0xFF7428CC)
        val caneInactiveColor = Color(0xFFB0B0B0)
        val caneBackgroundColor = Color(0xFFE6D9F5)
        val caneHelpTextColor = Color.White
        val caneCancelColor = Color(0xFFD32F2F)
        val introBackground = Color(0xCC000000)
        val menuBackgroundColor = Color(0xFFF2F2F7)
        const val menuBackgroundString = "#F2F2F7"
        val selectedSwitchColor = caneForegroundColor
        val unselectedSwitchColor = Color(0xFFD0D0D0)
        val sust160Color = Color(0xFFFF6060)

        // ARGB colours of the map shapes.
        const val trackHex = 0xFF404040.toInt()
        const val highlightHex = 0xFFFFFF00.toInt()
        const val investHex = 0xFFFF8C00.toInt()
        const val coneFillHex = 0x40FFFFFF
        const val coneStrokeHex = 0xFFFFFFFF.toInt()
        const val sust999Hex = 0xFF000000.toInt()

        /**
         * Wind categories in mph: below 39 a depression, 39 a tropical storm, then hurricane
         * categories 1 to 5 from 74, 96, 111, 130 and 157. One colour per category.
         */
        private val categoryWinds = intArrayOf(39, 74, 96, 111, 130, 157)
        private val categoryShorts = arrayOf("TD", "TS", "Cat 1", "Cat 2", "Cat 3", "Cat 4", "Cat 5")
        private val categoryColors = intArrayOf(
            0xFF5EBAFF.toInt(), 0xFF00FAF4.toInt(), 0xFFFFFFCC.toInt(), 0xFFFFE775.toInt(),
            0xFFFFC140.toInt(), 0xFFFF8F20.toInt(), 0xFFFF6060.toInt()
        )

        private fun categoryIndex(sust: Int): Int = categoryWinds.count { sust >= it }

        fun getColorForWind(sust: Int): Int = categoryColors[categoryIndex(sust)]

        fun getCategoryColor(sust: Int): Int = getColorForWind(sust)

        // "#RRGGBB", for Color.parseColor.
        fun getColorStringForWind(sust: Int): String = "#%06X".format(getColorForWind(sust) and 0xFFFFFF)

        // Also the key of the category's outline in circle.js.
        fun getCategoryColorString(sust: Int): String = getColorStringForWind(sust)

        fun getCategoryShort(sust: Int): String = categoryShorts[categoryIndex(sust)]

        /**
         * Wind given in mph, shown in the unit of CanePreferences' units index: 0 mph, 1 km/h,
         * 2 knots.
         */
        fun formattedWindSpeed(sust: Int, unitsIndex: Int): String = when (unitsIndex) {
            1 -> "${(sust * 1.609344).roundToInt()} km/h"
            2 -> "${(sust * 0.868976).roundToInt()} kt"
            else -> "$sust mph"
        }

        /**
         * The two lines of an on-this-day row, from an entry of maxSust.js or landfallDates.js:
         * name and year, then place and wind.
         */
        fun getHistoryLine1(json: JSONObject): String =
            json.optString("name") + " (" + json.optInt("year") + ")"

        fun getHistoryLine2(json: JSONObject, canePreferences: CanePreferences): String {
            val sust = json.optInt("sust")
            return json.optString("place") + ": " + getCategoryShort(sust) + " @ " +
                    formattedWindSpeed(sust, canePreferences.getPrefUnitsIndex())
        }
    }
}
