package com.rallatra.cane

import android.app.Application
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.rallatra.cane.room.Converters
import com.rallatra.cane.util.Constants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime

/** The plain rules the dialogs, title and map shapes rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs = CanePreferences(app)

    /**
     * Guards the wind categories: one colour and one short name per category, changing exactly at
     * 39/74/96/111/130/157 mph, and each category's colour string is a key of circle.js's outlines.
     */
    @Test
    fun windCategoriesChangeAtTheirThresholds() {
        val thresholds = listOf(39, 74, 96, 111, 130, 157)
        val starts = listOf(0) + thresholds
        val ends = thresholds.map { it - 1 } + 200
        val circles = JSONObject(app.assets.open("circle.js").bufferedReader().use { it.readText() })
        for ((start, end) in starts.zip(ends)) {
            assertEquals("colour within $start..$end", Constants.getColorForWind(start), Constants.getColorForWind(end))
            assertEquals(Constants.getCategoryShort(start), Constants.getCategoryShort(end))
            assertEquals(Constants.getColorForWind(start), Color.parseColor(Constants.getColorStringForWind(start)))
            assertTrue(circles.has(Constants.getCategoryColorString(start)))
        }
        for (t in thresholds) {
            assertNotEquals("colour at $t", Constants.getColorForWind(t - 1), Constants.getColorForWind(t))
        }
        assertEquals(listOf("TD", "TS", "Cat 1", "Cat 2", "Cat 3", "Cat 4", "Cat 5"), starts.map { Constants.getCategoryShort(it) })
    }

    /**
     * Guards the units: the preference's index (0 miles, 1 kilometres, 2 knots, anything else
     * miles) picks the conversion of an mph wind, and an on-this-day row's two lines show the
     * entry's name, year, place, category and wind in that unit.
     */
    @Test
    fun windIsShownInTheChosenUnit() {
        val entry = JSONObject("""{"stormID":"AL011999","name":"Hurricane Zed","year":1999,"sust":120,"place":"Miami, FL"}""")
        assertEquals("Hurricane Zed (1999)", Constants.getHistoryLine1(entry))
        for ((index, wind) in listOf(1 to "193 km/h", 2 to "104 kt", 0 to "120 mph")) {
            prefs.setPrefUnitsIndex(index)
            assertEquals(index, prefs.getPrefUnitsIndex())
            assertEquals(wind, Constants.formattedWindSpeed(120, index))
            assertEquals("Miami, FL: Cat 3 @ $wind", Constants.getHistoryLine2(entry, prefs))
        }
        prefs.setPrefUnitsIndex(2)
        prefs.setPrefUnitsIndex(7)
        assertEquals(0, prefs.getPrefUnitsIndex())
    }

    /**
     * Guards the selection list: empty reads as [""], adds skip duplicates, removes drop exact
     * matches, and the refresh flags rise only when the list changes.
     */
    @Test
    fun selectionChangesRaiseRefreshFlagsOnlyWhenTheListChanges() {
        fun flags(): Boolean = prefs.getManagerNeedsRefresh() && prefs.getDictionaryNeedsRefresh()
        fun lower() { prefs.setManagerNeedsRefresh(false); prefs.setDictionaryNeedsRefresh(false) }

        assertEquals(listOf(""), prefs.getSelectedStormIdList())
        prefs.addStormId("AL011999")
        assertTrue(flags())
        lower()
        prefs.addStormId("AL011999")
        prefs.removeStormId("AL01")
        assertFalse(prefs.getManagerNeedsRefresh() || prefs.getDictionaryNeedsRefresh())
        prefs.addStormId("EP022000")
        assertTrue(flags())
        assertEquals(listOf("AL011999", "EP022000"), prefs.getSelectedStormIdList())
        assertTrue(prefs.isStormSelected("ep022000"))
        lower()
        prefs.removeStormId("AL011999")
        assertTrue(flags())
        assertFalse(prefs.isStormSelected("AL011999"))
        prefs.removeStormId("EP022000")
        assertEquals(listOf(""), prefs.getSelectedStormIdList())
    }

    /** A stored date in the zone-less year-month-day hour:minute:second form reads back as that time, not the current one. */
    @Test
    fun zonelessStoredDateReadsAsItsOwnTime() {
        assertEquals(LocalDateTime.of(2030, 8, 1, 12, 0, 5), Converters().fromString("2030-08-01 12:00:05"))
    }

    /**
     * Guards when the on-this-day dialog offers Add All and Remove All: Add All while any entry
     * is unselected, Remove All while any is selected, neither for an empty list.
     */
    @Test
    fun addAllAndRemoveAllAreOfferedByTheSelection() {
        val list = listOf("AL011999", "AL022000").map { JSONObject().put("stormID", it) }
        assertFalse(prefs.canAddStormFromList(emptyList()) || prefs.canRemoveStormFromList(emptyList()))
        assertTrue(prefs.canAddStormFromList(list) && !prefs.canRemoveStormFromList(list))
        prefs.addStormId("AL011999")
        assertTrue(prefs.canAddStormFromList(list) && prefs.canRemoveStormFromList(list))
        prefs.addStormId("AL022000")
        assertTrue(!prefs.canAddStormFromList(list) && prefs.canRemoveStormFromList(list))
    }
}
