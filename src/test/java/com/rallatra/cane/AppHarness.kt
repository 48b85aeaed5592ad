package com.rallatra.cane

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.rallatra.cane.room.StormDatabase
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stormserver.StormServer
import java.io.File

/**
 * The app as its start command runs it: the storm-data stand-in serves stubs/data on 127.0.0.1 and
 * the app's server setting (the cane.server property) points at it.
 */
object SampleServer {
    val server: StormServer by lazy {
        StormServer.start(File("stubs/data")).also { System.setProperty("cane.server", it.baseUrl) }
    }
}

/**
 * Lets the app run: the server threads work in real time while the main looper and the compose
 * clock (the map's 500 ms timer) are moved on, until [condition] holds or [timeoutMs] passes.
 */
fun <A : ComponentActivity> AndroidComposeTestRule<*, A>.pumpUntil(
    timeoutMs: Long = 20_000,
    condition: () -> Boolean
) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "the app did not reach the expected state in time" }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        mainClock.advanceTimeBy(500)
    }
}

/**
 * Each test a first start: the sample server runs, no storms are stored yet, and view models are
 * built on this test's application. The database and lifecycle's default view-model factory are
 * process-wide singletons that would otherwise keep an earlier test's storms and application (and so
 * its preferences). Used as the rule before the activity's.
 */
class FirstStart : ExternalResource() {
    override fun before() {
        SampleServer.server
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        StormDatabase.getInstance(ApplicationProvider.getApplicationContext()).clearAllTables()
    }
}
