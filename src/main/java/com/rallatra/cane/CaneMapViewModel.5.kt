package com.rallatra.cane

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.rallatra.cane.room.Advisory
import com.rallatra.cane.room.Cone
import com.rallatra.cane.room.Landfall
import com.rallatra.cane.room.Track
import com.rallatra.cane.util.Constants
import com.rallatra.cane.util.Constants.Companion.debug_always
import com.rallatra.cane.util.Constants.Companion.debug_functions
import com.rallatra.cane.util.Constants.Companion.debug_time
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.cos
import org.json.JSONArray
import org.json.JSONObject

class CaneMapViewModel constructor(
    application: Application,
    private val canePreferences: CanePreferences
) : AndroidViewModel(application) {

    private lateinit var logoPolygons: SnapshotStateList<PolygonClusterItem>
    private lateinit var logoMarkers: SnapshotStateList<MarkerOptions>
    private lateinit var logoJSONArray: JSONArray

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
        // the outline size. logoPolygons, logoMarkers and logoJSONArray are lateinit, so they must
        // be assigned before this is called.
        logoPolygons.add(
            PolygonClusterItem(
                "Logo", title, subtitle, sust,
                position.latitude-.01, position.longitude-.01, position.latitude+.01, position.longitude+.01,
                PolygonOptions().addAll(list).fillColor(color).strokeColor(color).strokeWidth(1F).zIndex(96F)
            )
        )
        // The marker starts hidden and carries the text label drawn by setCustomMapIcon2, with the
        // stroke colour chosen from the sustained wind.
        logoMarkers.add(
            MarkerOptions().position(position).title(title).snippet(subtitle).visible(false)
                .icon(setCustomMapIcon2(
                    title,
                    subtitle,
                    Constants.getColorStringForWind(sust)
                ))
        )
    }

    /**
     * These paints are shared by every icon drawn here, so changing their colour, size or
     * alignment changes all labels.
     */
    val paintFill = Paint()
    val paintOutline = Paint()
    val paintText = Paint()

    private fun setCustomMapIcon(message: String): BitmapDescriptor {

        val sizeF = 150F
        // Dp.value is the raw number, so this adds 80 bitmap pixels whatever the screen density.
        // It also keeps the bitmap width above zero for an empty message.
        val textPadding = 80F.dp.value
        // The label body is 2/3 of sizeF (100 px) tall, and the lower third (50 px) holds the
        // pointer. With radius 50 the end arcs are 100 px across, the full body height.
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
                // The pointer is one radius wide (50 px), centred on myWidth / 2, and ends at the
                // bitmap's bottom edge.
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
        // The text baseline is 2/3 of the body height: 150 * 2/3 * 2/3 ≈ 66.7 px.
        canvas.drawText(message,
            myWidth/2F, 2 * sizeF / 3 * 2 / 3, paintText
        )

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun setCustomMapIcon2(message1: String, message2: String, colorString: String): BitmapDescriptor {

        // White is the stroke colour when colorString cannot be parsed. Color.parseColor throws
        // IllegalArgumentException for an unknown colour.
        var messageColor = Color.WHITE
        try {
            messageColor = Color.parseColor(colorString)
        } catch (E: Exception) {
            Constants.debug(debug_always, "EXCEPTION", "Exception with Color: " + E.message)
        }

        // The frame is the top 2/3 of the bitmap (200 of 300 px), and the bottom 100 px is left
        // transparent.
        val sizeF = 300F
        val textPadding = 80F.dp.value

        var path = Path()
        val width1 = paintText.measureText(message1, 0, message1.length) + textPadding
        val width2 = paintText.measureText(message2, 0, message2.length) + textPadding
        // The width follows the longer of the two lines, each padded by 80 px.
        var myWidth = if (width2 > width1) { width2 } else { width1 }

        val aPath =
            path.apply {
                lineTo(0F,  2 * sizeF / 3)
                lineTo(myWidth,  2 * sizeF / 3)
                lineTo(myWidth, 0F)
                lineTo(0F, 0F)
            }

        val bitmap = Bitmap.createBitmap(myWidth.toInt(), sizeF.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        canvas.drawPath(aPath,paintFill)
        // The outline is drawn after the fill, so half of its 12 px stroke lies over the fill, and
        // the stroke colour is the wind colour.
        canvas.drawPath(aPath,Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
            color = messageColor
            strokeWidth = 12F.dp.value
        })

        // Baselines sit at 4/5 of each 100 px half of the frame: 80 px and 160 px.
        canvas.drawText(message1,
            myWidth/2F,  sizeF / 3F * 4F / 5F , paintText
        )

        canvas.drawText(message2,
            myWidth/2F, 2 * sizeF / 3F * 4F / 5F, paintText
        )

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun bitmapDescriptorFromVector(): BitmapDescriptor? {

        // retrieve the actual drawable
        val drawable =
            ContextCompat.getDrawable(canePreferences.context, R.drawable.arrow_downward) ?: return null
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // blank.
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

    fun dateForAdvisory(advisory: JSONObject): ZonedDateTime {
        Constants.debug(debug_functions, "Function", "dateForAdvisory()")
        // A missing or empty dateString gives the current time rather than an error.
        val dateString = advisory.optString("dateString") ?: ""
        var result = ZonedDateTime.now()
        if (dateString != "") result = dateForString(dateString)

        return result
    }

    // Tries each known date format in turn; falls back to the current time
    fun dateForString(dateString: String): ZonedDateTime {
        Constants.debug(debug_functions, "Function", "dateForString()")
        var result = ZonedDateTime.now()
        if (dateString != "") {
            val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")


            // Formats are tried in order and the first that parses wins. flag stops every later
            // attempt, so a string matching two patterns takes the earlier one. Any string that
            // matches none is returned as the current time, and no parse exception leaves this
            // function.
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
                    // Patterns 3 and 4 differ only in the hour: "h" also takes a one-digit hour
                    // such as "500 AM", while "hh" needs two digits.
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
                    // ISO_INSTANT carries no zone of its own, so UTC is attached to give a
                    // ZonedDateTime.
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
                    // The patterns with a leading space match only input that begins with a space.
                    // The versions without it follow as separate attempts.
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
                // This is the last attempt, so it does not clear flag. If it fails, result keeps
                // the current time.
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

    fun landfallDateString( date:  ZonedDateTime) : String {
        Constants.debug(debug_functions, "Function", "futureDateString()")

        return date.format(DateTimeFormatter.ofPattern("MM-dd-yyyy")).toString()
    }

    fun futureDateString( date:  ZonedDateTime) : String {
        Constants.debug(debug_functions, "Function", "futureDateString()")

        return date.format(DateTimeFormatter.ofPattern("hh a EEE")).toString()
    }

    fun futureDateStringJSON( track:  JSONObject) : String {
        Constants.debug(debug_functions, "Function", "futureDateStringJSON()")

        // An advisory with no usable dateString is shown as the current hour.
        return dateForAdvisory(track).format(DateTimeFormatter.ofPattern("hh a EEE")).toString()
    }

    fun getLastAdvisoryForStorm(storm: JSONObject): JSONObject? {
        Constants.debug(debug_functions, "Function", "getLastAdvisoryForStorm()")

        var result: JSONObject? = null
        // This gives null when there is no "advisories" array or it is empty, since optJSONObject
        // returns null for index -1.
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

    fun getLatLngForAdvisoryJSON(advisory: JSONObject): LatLng {
        Constants.debug(debug_functions, "Function", "getLatLngForAdvisory()")
        var result = LatLng(0.0, 0.0)
        var lat = 0.0
        var lng = 0.0
        try {
            // A missing or non-numeric field leaves the value at 0.0.
            lat = advisory.getDouble("lat")
        } catch (e: Exception) { }
        try {
            lng = advisory.getDouble("lng")
        } catch (e: Exception) { }
        // Both coordinates must be non-zero. A point with either one exactly 0.0 is returned as
        // (0, 0), the same as a missing position.
        if (lat != 0.0 && lng != 0.0) {
            result = LatLng(lat, lng)
        }

        return result
    }
}
