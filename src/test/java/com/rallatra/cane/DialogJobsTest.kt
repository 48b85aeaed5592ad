package com.rallatra.cane

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import com.rallatra.cane.room.StormDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Quick add and on this day, opened from their buttons on the map screen as a user would. */
@RunWith(RobolectricTestRunner::class)
class DialogJobsTest {

    @get:Rule(order = 0)
    val firstStart = FirstStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun skipWalkthrough(): CaneMapViewModel {
        rule.onNodeWithText("Skip").performClick()
        return rule.activity.viewModel
    }

    /**
     * Guards quick add: storms stored by a sync after the app started are found by the start of
     * their name, a tap adds one to the selection and the map's selected storms, and Back closes
     * the dialog.
     */
    @Test
    fun quickAddFindsASyncedStormAndSelectsIt() {
        val vm = skipWalkthrough()
        val dao = StormDatabase.getInstance(rule.activity).stormDao()
        rule.pumpUntil { dao.getStormById("AL052030") != null }
        vm.canePreferences.setShowSelectedStorms(true)

        // The quick-add button is the second "Menu" icon, under the menu button.
        rule.onAllNodesWithContentDescription("Menu")[1].performClick()
        rule.onNodeWithText("Find Storm Here").performTextInput("orl")
        rule.pumpUntil { rule.onAllNodesWithText("Hurricane Orla (2030)").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Hurricane Orla (2030)").performClick()
        rule.onNodeWithText("Find Storm Here").assertDoesNotExist()
        assertEquals("AL052030", vm.canePreferences.selectedStormIds())
        rule.pumpUntil { vm.selectedStorms.any { it.id == "AL052030" } }

        rule.onAllNodesWithContentDescription("Menu")[1].performClick()
        rule.onNodeWithText("Find Storm Here").performTextInput("zz")
        Espresso.pressBack()
        rule.onNodeWithText("Find Storm Here").assertDoesNotExist()
    }

    private fun entry(id: String, name: String) =
        JSONObject().put("stormID", id).put("name", name).put("year", 1999).put("sust", 120).put("place", "Key West, FL")

    /** Whether the check icon the row of [name] draws is the checked one. */
    private fun checked(name: String): Boolean {
        val icon = rule.onNode(hasContentDescription("OnThisDay") and hasParent(hasAnyChild(hasText("$name (1999)"))), useUnmergedTree = true)
        val painter = icon.fetchSemanticsNode().layoutInfo.getModifierInfo().map { it.modifier }.filterIsInstance<InspectableValue>()
            .flatMap { it.inspectableElements.toList() }.first { it.name == "painter" }.value as BitmapPainter
        val image = BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }.get(painter) as ImageBitmap
        return shadowOf(image.asAndroidBitmap()).createdFromResId == R.drawable.rectangle_checked_icon
    }

    /**
     * Guards on this day: the dialog lists today's entries; a row tap adds or removes its storm and
     * redraws its check (also for a storm selected before the dialog opened); Add All and Remove
     * All change every entry of their list and show only while they would change something.
     */
    @Test
    fun onThisDayAddsAndRemovesTodaysStorms() {
        val prefs = skipWalkthrough().canePreferences
        val day = ViewModelProvider(rule.activity)[OnThisDayViewModel::class.java]
        rule.runOnIdle {
            day.landfallList.apply { clear(); add(entry("AL011999", "Hurricane Able")); add(entry("AL021999", "Hurricane Baker")) }
            day.maxSustList.apply { clear(); add(entry("AL031999", "Hurricane Charlie")) }
        }
        prefs.addStormId("AL021999")
        rule.onAllNodesWithContentDescription("OnThisDay")[0].performClick()
        assertTrue(!checked("Hurricane Able") && checked("Hurricane Baker") && !checked("Hurricane Charlie"))

        rule.onNodeWithText("Hurricane Baker (1999)").performClick()
        assertFalse(checked("Hurricane Baker") || prefs.isStormSelected("AL021999"))
        rule.onNodeWithText("Hurricane Able (1999)").performClick()
        assertEquals(listOf("AL011999"), prefs.getSelectedStormIdList())
        assertTrue(checked("Hurricane Able"))

        rule.onNodeWithText("Add All Historic Landfalls", substring = true).performClick().assertDoesNotExist()
        assertEquals(listOf("AL011999", "AL021999"), prefs.getSelectedStormIdList())
        assertTrue(checked("Hurricane Baker"))
        rule.onNodeWithText("Remove All Historic Landfalls", substring = true).performClick().assertDoesNotExist()
        assertEquals(listOf(""), prefs.getSelectedStormIdList())

        rule.onNodeWithText("Hurricane Charlie (1999)").performClick()
        assertTrue(checked("Hurricane Charlie") && prefs.isStormSelected("AL031999"))
        rule.onNodeWithText("Add All Historic Maximums", substring = true).assertDoesNotExist()
        rule.onNodeWithContentDescription("Remove").performScrollTo().performClick()
        assertFalse(checked("Hurricane Charlie") || prefs.isStormSelected("AL031999"))
        rule.onNodeWithText("Add All Historic Maximums", substring = true).performScrollTo().performClick()
        assertEquals(listOf("AL031999"), prefs.getSelectedStormIdList())

        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Hurricane Charlie (1999)").assertDoesNotExist()
    }
}
