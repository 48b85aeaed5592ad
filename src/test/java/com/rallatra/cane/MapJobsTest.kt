package com.rallatra.cane

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.rallatra.cane.room.StormDatabase
import com.rallatra.cane.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stormserver.StormServer
import java.io.File
import java.nio.file.Files
import kotlin.math.abs

/** The map's jobs after the walkthrough is skipped and the map's timer syncs against the sample server. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    @get:Rule(order = 0)
    val firstStart = FirstStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = rule.activity.viewModel
    private val map get() = GoogleMap.latest!!
    private val camera get() = map.projection.visibleRegion.latLngBounds
    private val orlaTrack = listOf(LatLng(23.0, -72.0), LatLng(23.6, -73.4), LatLng(24.2, -74.8), LatLng(24.8, -76.2))
    private val orlaFuture = listOf(LatLng(25.5, -77.9), LatLng(26.1, -79.4), LatLng(26.7, -80.9), LatLng(27.5, -82.3))

    /**
     * Skips the walkthrough and waits until the two active sample storms are synced, stored whole and
     * drawn from complete dictionaries (storms are stored in the background, so early rebuilds draw parts).
     */
    private fun skipAndSync() {
        rule.onNodeWithText("Skip").performClick()
        rule.pumpUntil {
            vm.titleString == "2 Storms" && vm.conePolygons.size == 2 && map.polygons.size == vm.conePolygons.size +
                vm.logoPolygons.size + vm.outlineArray.size && vm.activeCount.get() == 0 && vm.syncCount.get() == 0 &&
                orlaTrack in polylinePoints() && orlaFuture in polylinePoints() && map.markers.size == 6
        }
    }

    /** Lets the sync interval pass on each tick, so the map's timer syncs again, until [done]. */
    private fun syncUntil(done: () -> Boolean) = rule.pumpUntil { done().also { if (!it) vm.lastSync = 0 } }

    private fun polylinePoints() = map.polylines.map { it.options.points.toList() }

    /** One sync stores each active storm with its advisories, cones, tracks and warnings, fills the dictionaries and titles the count. */
    @Test
    fun syncStoresStormsFillsDictionariesAndTitle() {
        skipAndSync()
        val db = StormDatabase.getInstance(rule.activity)
        rule.pumpUntil { db.warningDao().getWarningsForAdvisoryId("AL052030-004").size == 6 &&
            db.warningDao().getWarningsForAdvisoryId("AL062030-002").size == 3 }
        for ((id, counts) in mapOf("AL052030" to listOf(4, 10, 4, 6), "AL062030" to listOf(2, 6, 2, 3))) {
            assertEquals(id, db.stormDao().getStormById(id)?.id)
            val advisories = db.advisoryDao().getAdvisoriesForStormId(id)
            val latest = advisories.last().id
            assertEquals(counts, listOf(advisories.size, db.coneDao().getConesForAdvisoryId(latest).size,
                db.trackDao().getTracksForAdvisoryId(latest).size, db.warningDao().getWarningsForAdvisoryId(latest).size))
            assertEquals(counts[2], vm.trackDictionary[latest]?.size)
        }
        assertEquals(setOf("AL052030", "AL062030"), vm.stormDictionary.keys)
        assertEquals(listOf("Hurricane Orla", "Tropical Storm Pavel"), vm.activeStorms.map { it.fullName })
        rule.onNodeWithText("2 Storms").assertExists()
    }

    /** invest.js reaches investArray; the investigations switch then draws the invest's track, future track and cone. */
    @Test
    fun investigationsDrawnWhenSwitchedOn() {
        skipAndSync()
        rule.pumpUntil { vm.investArray.any { it.optString("id") == "AL922030" } }
        assertTrue(map.polylines.none { it.options.color == Constants.investHex })
        vm.canePreferences.setShowInvestigations(true)
        vm.canePreferences.setManagerNeedsRefresh(true)
        rule.pumpUntil { vm.titleString == "2 Storms+" && map.polylines.any { it.options.color == Constants.investHex } }
        assertTrue(LatLng(14.3, -55.0) to LatLng(15.2, -58.6) in polylinePoints().filter { it.size == 2 }.map { it[0] to it[1] })
        assertTrue(map.polygons.any { it.options.fillColor == Constants.coneFillHex && LatLng(13.31, -51.57) in it.options.points })
    }

    /**
     * A rebuild draws track lines, cones, swaths coloured by each advisory's wind category and logos with
     * labelled markers; a further rebuild replaces them on the map rather than piling them up.
     */
    @Test
    fun overlaysDrawnAndReplacedOnRebuild() {
        skipAndSync()
        assertTrue(orlaTrack in polylinePoints() && orlaFuture in polylinePoints())
        assertEquals(2, map.polygons.count { it.options.fillColor == Constants.coneFillHex })
        val swaths = map.polygons.filter { it.options.zIndex == 95f }.map { it.options.fillColor }.toSet()
        assertEquals(listOf(35, 45, 65, 85, 105).map { Constants.getColorForWind(it) }.toSet(), swaths)
        assertEquals(6, map.polygons.count { it.options.zIndex == 96f })
        val titles = map.markers.map { it.options.title }
        assertTrue(titles.containsAll(listOf("Cat 3 @ 115 mph", "Cat 1 @ 90 mph", "TS @ 50 mph")))
        assertTrue(map.markers.size == 6 && map.markers.all { !it.options.snippet.isNullOrEmpty() })

        val drawn = vm.trackPolylines
        vm.canePreferences.setManagerNeedsRefresh(true)
        rule.pumpUntil { vm.trackPolylines !== drawn && !vm.canePreferences.getManagerNeedsRefresh() }
        rule.pumpUntil {
            map.polylines.size == vm.trackPolylines.size && map.markers.size == 6 &&
                map.polygons.size == vm.conePolygons.size + vm.logoPolygons.size + vm.outlineArray.size
        }
    }

    /**
     * Selecting a storm raises both refresh flags; the timer rebuilds the dictionaries then the overlays, clears
     * the flags, and the selected storm's landfall (loaded from its storm file) gets its mark.
     */
    @Test
    fun selectedStormGetsLandfallMarkThroughRefreshFlags() {
        skipAndSync()
        rule.pumpUntil { StormDatabase.getInstance(rule.activity).landfallDao().getLandfallsForStormId("AL052030").size == 1 }
        assertTrue(map.markers.none { it.options.title == "Orla Landfall" })
        vm.canePreferences.setShowSelectedStorms(true)
        vm.canePreferences.addStormId("AL052030")
        assertTrue(vm.canePreferences.getDictionaryNeedsRefresh() && vm.canePreferences.getManagerNeedsRefresh())
        rule.pumpUntil {
            map.markers.any { it.options.title == "Orla Landfall" } &&
                !vm.canePreferences.getDictionaryNeedsRefresh() && !vm.canePreferences.getManagerNeedsRefresh()
        }
        val mark = map.markers.single { it.options.title == "Orla Landfall" }.options
        assertEquals(LatLng(26.4, -80.1) to "on 08-03-2030", mark.position to mark.snippet)
        assertEquals(listOf("AL052030"), vm.selectedStorms.map { it.id })
        assertEquals(1, map.polygons.count { it.options.zIndex == 98f && it.options.fillColor == Constants.sust999Hex })
    }

    /** The hybrid setting (on by default) gives a hybrid map; switched off in the menu, a satellite map. */
    @Test
    fun hybridSettingPicksMapType() {
        skipAndSync()
        rule.pumpUntil { map.mapType == GoogleMap.MAP_TYPE_HYBRID }
        for ((hybrid, type) in listOf(false to GoogleMap.MAP_TYPE_SATELLITE, true to GoogleMap.MAP_TYPE_HYBRID)) {
            vm.canePreferences.setShowHybridMap(hybrid)
            MenuButtonDismissAction(mutableStateOf(true), vm, mutableStateOf(false))()
            rule.pumpUntil { map.mapType == type && vm.mapProperties.value.mapType.value == type }
        }
    }

    /** A granted coarse-location permission with a known device location, asked for on walkthrough page 3, turns on my-location. */
    @Test
    fun grantedLocationTurnsOnMyLocation() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        giveDeviceLocation()
        assertFalse(vm.mapProperties.value.isMyLocationEnabled)
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("Next").performClick()
        skipAndSync()
        rule.pumpUntil { vm.mapProperties.value.isMyLocationEnabled }
        assertEquals(25.8, vm.canePreferences.userLat(), 1e-4)
        assertEquals(-80.3, vm.canePreferences.userLng(), 1e-4)
    }

    /** A location permission that is missing when asked for, then granted in the system prompt, turns on my-location too. */
    @Test
    fun locationGrantedInThePromptTurnsOnMyLocation() {
        giveDeviceLocation()
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("Next").performClick()
        val request = shadowOf(rule.activity).lastRequestedPermission
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        skipAndSync()
        rule.pumpUntil { vm.mapProperties.value.isMyLocationEnabled }
    }

    private fun giveDeviceLocation() {
        val manager = rule.activity.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 25.8; longitude = -80.3; time = System.currentTimeMillis()
        })
    }

    /**
     * The scale button's tap fits the camera to the storms (each point padded by the default offset, the
     * highlighted storm alone when one is highlighted, the default view when no storm is shown); its long
     * press goes back to the default view.
     */
    @Test
    fun scaleButtonFitsStormsAndLongPressGoesHome() {
        skipAndSync()
        val scale = rule.onNode(hasContentDescription("Menu") and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick))
        scale.performTouchInput { longClick() }
        rule.pumpUntil { camera == Constants.defaultBounds }
        scale.performClick()
        rule.pumpUntil { camera != Constants.defaultBounds }
        val d = Constants.defaultOffset
        for (p in orlaTrack + orlaFuture + LatLng(27.1, -85.0)) {
            assertTrue(camera.southwest.latitude <= p.latitude - d && camera.northeast.latitude >= p.latitude + d)
            assertTrue(camera.southwest.longitude <= p.longitude - d && camera.northeast.longitude >= p.longitude + d)
        }

        rule.onNodeWithText("2 Storms").performClick()
        rule.onNodeWithText("Tropical Storm Pavel").performClick()
        scale.performClick()
        rule.pumpUntil { near(LatLngBounds(LatLng(24.0, -86.5), LatLng(27.6, -84.5)), camera) }

        rule.onNodeWithText("Tropical Storm Pavel").performClick()
        vm.canePreferences.setShowActiveStorms(false)
        scale.performClick()
        rule.pumpUntil { camera == Constants.defaultBounds }
    }

    private fun near(a: LatLngBounds, b: LatLngBounds) = listOf(a.southwest, a.northeast).zip(listOf(b.southwest, b.northeast))
        .all { (p, q) -> abs(p.latitude - q.latitude) < 1e-9 && abs(p.longitude - q.longitude) < 1e-9 }

    /**
     * A malformed server answer is logged and skipped: an active2.js that is not JSON keeps the known storms while
     * invest.js is still taken; a storm file that fails keeps the storms read before it, and syncing goes on.
     */
    @Test
    fun malformedServerAnswersAreLoggedAndSkipped() {
        skipAndSync()
        val dir = Files.createTempDirectory("storms").toFile()
        File(dir, "invest").mkdirs()
        File(dir, "storms").mkdirs()
        File(dir, "invest/invest.js").writeText("""{"invests":[{"id":"AL932030"}]}""")
        File(dir, "catalog2.js").writeText("""{"details":[]}""")
        File(dir, "active2.js").writeText("<html>busy</html>")
        File("stubs/data/storms/AL062030.js").copyTo(File(dir, "storms/AL062030.js"))
        File(dir, "storms/broken.js").writeText("{\"id\": ")
        val server = StormServer.start(dir)
        val sample = System.getProperty("cane.server")
        val failures = { ShadowLog.getLogsForTag("EXCEPTION").filter { "active2.js" in it.msg } }
        try {
            System.setProperty("cane.server", server.baseUrl)
            ShadowLog.clear()
            syncUntil { vm.investArray.map { it.optString("id") } == listOf("AL932030") && failures().isNotEmpty() }
            assertEquals(listOf("AL052030", "AL062030"), vm.canePreferences.getActiveIds())

            File(dir, "active2.js").writeText("""[{"file":"storms/AL062030.js","advisory":"AL062030-002"},
                {"file":"storms/broken.js","advisory":"X"}]""")
            ShadowLog.clear()
            syncUntil { failures().isNotEmpty() }
            rule.pumpUntil { vm.titleString == "1 Storm" }
            assertEquals(listOf("Tropical Storm Pavel"), vm.activeStorms.map { it.fullName })
        } finally {
            System.setProperty("cane.server", sample)
            server.stop()
            dir.deleteRecursively()
        }
    }
}
