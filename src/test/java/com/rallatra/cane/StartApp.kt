package com.rallatra.cane

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import com.google.android.gms.maps.GoogleMap
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The README's start: the app under Robolectric, its host, against the storm-data stand-in. It goes
 * through the walkthrough as a user would, lets the map's timer sync, prints what the screen and the
 * map stand-in then hold, and saves a screenshot to target/screen.png where Robolectric's native graphics
 * run (scripts/start asks for them on x86_64). Not a test: surefire runs only *Test classes.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    init {
        println("storm-data server: ${SampleServer.server.baseUrl}")
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        while (rule.onAllNodesWithText("Done").fetchSemanticsNodes().isEmpty()) {
            rule.onNodeWithText("Next").performClick()
        }
        rule.onNodeWithText("Done").performClick()
        val viewModel = rule.activity.viewModel
        // Storms are stored in the background: waits until a sync has drawn them and nothing is pending.
        rule.pumpUntil {
            GoogleMap.latest?.markers?.isNotEmpty() == true && viewModel.activeCount.get() == 0 &&
                viewModel.syncCount.get() == 0 && !viewModel.canePreferences.getDictionaryNeedsRefresh() &&
                !viewModel.canePreferences.getManagerNeedsRefresh()
        }
        rule.onNodeWithText(viewModel.titleString).performClick()
        rule.pumpUntil { true }

        println("== screen")
        println(rule.onRoot().printToString(maxDepth = 20).lines()
            .filter { "Text = " in it || "ContentDescription = " in it }.joinToString("\n") { it.trim(' ', '|', '-') })
        val map = GoogleMap.latest!!
        val bounds = map.projection.visibleRegion.latLngBounds
        println("== map stand-in")
        println("map type ${map.mapType}; camera ${bounds.southwest} to ${bounds.northeast}, zoom ${map.cameraPosition.zoom}")
        println("polylines ${map.polylines.size} (tracks ${viewModel.trackPolylines.size}, highlight ${viewModel.trackHighlight.size})")
        println("polygons ${map.polygons.size} (cones ${viewModel.conePolygons.size}, swaths ${viewModel.outlineArray.size}, logos ${viewModel.logoPolygons.size})")
        println("markers ${map.markers.size}: " + map.markers.joinToString { "${it.options.title} / ${it.options.snippet}" })

        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") {
            println("no screenshot: Robolectric's native graphics are for x86_64 Linux only")
            return
        }
        val file = File("target/screen.png")
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
