package com.rallatra.cane

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.compose.MapType
import com.rallatra.cane.room.StormDatabase
import com.rallatra.cane.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screens as a new user meets them: walkthrough, title list and highlight, and the menu. */
@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so its setup runs before MainActivity is
     * launched.
     */
    @get:Rule(order = 0)
    val firstStart = FirstStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter and not a plain val, because a val would read rule.activity when the class
     * is built, before the rule has launched the activity.
     */
    private val vm get() = rule.activity.viewModel
    private val prefs get() = vm.canePreferences
    private val pages = Constants.introPages

    /**
     * The order must match the menu's toggles on screen, because switch() picks a toggle by its
     * index in this list, and openMenu checks that the two counts are equal.
     */
    private val switches = listOf("Show Active Storms:", "Show Investigations", "Show Selected Storms:",
        "Show Notifications:", "Show Your Location:", "Share Generic ID:", "Show Hybrid Map:")

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * substring = true lets a label that is only part of a row's text match, and the scroll brings
     * entries below the fold into view before the click.
     */
    private fun menuClick(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo().performClick()
    /**
     * A label missing from switches gives index -1, and the node lookup then fails.
     */
    private fun switch(label: String) = rule.onAllNodes(isToggleable())[switches.indexOf(label)].performScrollTo()
    private fun openMenu() {
        // Three nodes carry this description (see the map screen check), and the first one opens
        // the main menu.
        rule.onAllNodesWithContentDescription("Menu")[0].performClick()
        rule.onNodeWithText("Cane Main Menu").assertExists()
        rule.onAllNodes(isToggleable()).assertCountEquals(switches.size)
        switches.forEach { rule.onNodeWithText(it).assertExists() }
    }
    private fun skipWalkthrough() {
        rule.onNodeWithText("Skip").performClick()
        rule.onNodeWithText(pages[0]).assertDoesNotExist()
    }
    /**
     * Only the highlighted track is drawn at zIndex 99, so this count tells how many highlights
     * the map holds.
     */
    private fun highlightsOnMap() = GoogleMap.latest!!.polylines.count { it.options.zIndex == 99f }

    /** Syncs the sample storms; with [selected] ids stored (and shown) as the user's selection. */
    private fun syncStorms(vararg selected: String) {
        val dao = StormDatabase.getInstance(rule.activity.application).stormDao()
        // Waits for both sample active storms, and for every requested id to be stored, before
        // selecting any of them.
        rule.pumpUntil { vm.activeStorms.size == 2 && selected.all { dao.getStormById(it) != null } }
        // With no ids this turns selected storms off, and the final wait then expects an empty
        // selection.
        prefs.setShowSelectedStorms(selected.isNotEmpty())
        selected.forEach { prefs.addStormId(it) }
        rule.pumpUntil { vm.selectedStorms.size == selected.size }
    }

    /** Guards the first run: its defaults, the walkthrough's buttons, the map screen, and a second start. */
    @Test
    fun firstRunWalkthroughThenMapScreen() {
        assertTrue(prefs.showIntro() && prefs.showActiveStorms() && prefs.showUserLocation() && prefs.showHybridMap())
        assertFalse(prefs.showInvestigations() || prefs.showSelectedStorms())
        assertEquals("Miles", prefs.getPrefUnits())
        assertTrue(prefs.shareGenericId() && prefs.userUUID().isNotEmpty())
        assertEquals(Constants.VERSION_ID, prefs.getVersionId())

        rule.onNodeWithText(pages[0]).assertExists()
        // Back on the first page leaves it there.
        click("Back")
        rule.onNodeWithText(pages[0]).assertExists()
        click("Next")
        click("Back")
        rule.onNodeWithText(pages[0]).assertExists()
        click("Next")
        // Reaching the second page has not yet asked for any permission.
        assertNull(shadowOf(rule.activity).lastRequestedPermission)
        click("Next")
        rule.onNodeWithText(pages[2]).assertExists()
        // Moving on to the third page is the step that asks for location.
        val asked = shadowOf(rule.activity).lastRequestedPermission.requestedPermissions
        assertTrue(Manifest.permission.ACCESS_COARSE_LOCATION in asked)
        click("Next")
        click("Next")
        rule.onNodeWithText(pages[4]).assertExists()
        click("Done")
        rule.onNodeWithText(pages[4]).assertDoesNotExist()
        assertFalse(prefs.showIntro())

        rule.onNodeWithText("Storm", substring = true).assertExists()
        rule.onAllNodesWithContentDescription("Menu").assertCountEquals(3) // menu, quick add, scale
        rule.onNodeWithContentDescription("OnThisDay").assertExists()

        // A second launch must not show the walkthrough, because Done cleared showIntro.
        ActivityScenario.launch(MainActivity::class.java).use { again ->
            again.onActivity { assertFalse(it.viewModel.showIntro.value) }
        }
    }

    /** Guards the title list (active, investigation and selected storms) and the one-line highlight. */
    @Test
    fun titleListsAndHighlight() {
        skipWalkthrough()
        prefs.setShowInvestigations(true)
        syncStorms("AL032030")
        rule.pumpUntil { vm.titleString == "3 Storms+" }
        // The names only appear after the title is tapped to open the list.
        rule.onNodeWithText("Tropical Storm Pavel").assertDoesNotExist()
        rule.onNodeWithText("3 Storms+").performClick()
        val selected = vm.selectedStorms.single().fullName
        // Tapping each entry in turn moves the highlight and never stacks it: there is one track
        // in the view model and one on the map each time.
        for (name in listOf("Invest 92L", selected, "Tropical Storm Pavel")) {
            rule.onNodeWithText(name).performClick()
            rule.waitForIdle()
            assertEquals(1, vm.trackHighlight.size)
            assertEquals(1, highlightsOnMap())
        }
        // The last tap was Pavel, so its id is the highlighted one.
        assertEquals("AL062030", prefs.highlightedStormId())
        assertEquals("Track-AL062030", vm.trackHighlight.single().id)
        // Two forced manager refreshes rebuild the map, and the highlight must survive each
        // rebuild without being duplicated.
        repeat(2) {
            prefs.setManagerNeedsRefresh(true)
            rule.pumpUntil { !prefs.getManagerNeedsRefresh() }
            rule.waitForIdle()
            assertEquals(1, vm.trackHighlight.size)
            assertEquals(1, highlightsOnMap())
        }
        // A second tap on the highlighted storm clears the highlight.
        rule.onNodeWithText("Tropical Storm Pavel").performClick()
        rule.waitForIdle()
        assertEquals("", prefs.highlightedStormId())
        assertEquals(0, highlightsOnMap())
    }

    /** Guards the list switches and that closing the menu rebuilds the map from them. */
    @Test
    fun menuListSwitchesRebuildOnClose() {
        skipWalkthrough()
        syncStorms()
        rule.pumpUntil { vm.titleString == "2 Storms" && vm.trackPolylines.isNotEmpty() }
        openMenu()
        // Active storms go off, and investigations and selected storms go on. The selection is
        // empty, so only the investigation should remain.
        switch("Show Active Storms:").performClick()
        switch("Show Investigations").performClick()
        switch("Show Selected Storms:").performClick()
        assertFalse(prefs.showActiveStorms())
        assertTrue(prefs.showInvestigations() && prefs.showSelectedStorms() && prefs.getManagerNeedsRefresh())
        click("Done")
        rule.onNodeWithText("Cane Main Menu").assertDoesNotExist()
        // The rebuild happens on Done. Afterwards the title counts none, and every track belongs
        // to the investigation.
        assertEquals("0 Storms+", vm.titleString)
        assertTrue(vm.trackPolylines.isNotEmpty() && vm.trackPolylines.all { it.id.endsWith("AL922030") })
    }

    /** Guards removing one selected storm and Delete All Selected from the menu. */
    @Test
    fun menuRemovesSelectedStorms() {
        skipWalkthrough()
        syncStorms("AL052030", "AL062030")
        openMenu()
        // The first Delete icon removes one of the two selected storms and raises both refresh
        // flags.
        rule.onAllNodesWithContentDescription("Delete")[0].performScrollTo().performClick()
        assertEquals(1, prefs.getSelectedStormIdList().size)
        assertTrue(prefs.getManagerNeedsRefresh() && prefs.getDictionaryNeedsRefresh())
        rule.pumpUntil { vm.selectedStorms.size == 1 }
        menuClick("Delete All Selected")
        // Delete All Selected empties the stored id string, and its entry then leaves the menu.
        assertEquals("", prefs.selectedStormIds())
        rule.pumpUntil { vm.selectedStorms.isEmpty() }
        rule.onNodeWithText("Delete All Selected").assertDoesNotExist()
    }

    /** Guards the location, generic id and hybrid switches, the units control and the map type on close. */
    @Test
    fun menuMapSwitchesAndUnits() {
        skipWalkthrough()
        val uuid = prefs.userUUID()
        // Hybrid is the default map type on first run.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, GoogleMap.latest!!.mapType)
        openMenu()
        switch("Show Your Location:").performClick()
        assertFalse(prefs.showUserLocation())
        assertTrue(prefs.getMapPropertiesNeedsRefresh())
        switch("Share Generic ID:").performClick()
        // Turning the generic id off stores NO_ID in place of the id.
        assertEquals("NO_ID", prefs.userUUID())
        switch("Share Generic ID:").performClick()
        assertTrue(prefs.shareGenericId())
        // Turning it back on makes a new id, which differs from both the first id and NO_ID.
        assertFalse(prefs.userUUID() in listOf(uuid, "NO_ID"))
        // The unit indexes are 2 for Knots and 1 for Kilometers.
        menuClick("Knots")
        assertEquals(2, prefs.getPrefUnitsIndex())
        menuClick("Kilometers")
        assertEquals(1, prefs.getPrefUnitsIndex())
        switch("Show Hybrid Map:").performClick()
        assertFalse(prefs.showHybridMap())
        click("Done")
        rule.waitForIdle()
        // The map type only changes once the menu is closed: hybrid off gives satellite.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.latest!!.mapType)
        assertEquals(MapType.SATELLITE, vm.mapProperties.value.mapType)
    }

    /** Guards Add Storm, the walkthrough entry, both links and the version line. */
    @Test
    fun menuEntriesAndLinks() {
        skipWalkthrough()
        openMenu()
        rule.onNodeWithText("Version: " + Constants.VERSION_ID).performScrollTo().assertExists()
        for ((label, url) in listOf("Link to CaneApp Privacy Policy" to "https://tracker.example/privacy/",
            "Information on data sources" to "https://tracker.example/data-sources")) {
            // Each link closes the menu and starts a VIEW intent for its address, so the menu is
            // reopened before the next link.
            menuClick(label)
            rule.onNodeWithText("Cane Main Menu").assertDoesNotExist()
            val intent = shadowOf(rule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
            openMenu()
        }
        menuClick("Add Storm")
        assertTrue(vm.showQuickAddDialog.value)
        rule.onNodeWithText("Find Storm Here").assertExists()
        // X closes the quick add dialog so the menu is usable again.
        click("X")
        menuClick("Show Application Walkthrough")
        rule.onNodeWithText("Cane Main Menu").assertDoesNotExist()
        // The walkthrough entry closes the menu, shows the first page again and sets showIntro
        // back on.
        rule.onNodeWithText(pages[0]).assertExists()
        assertTrue(prefs.showIntro())
    }
}
