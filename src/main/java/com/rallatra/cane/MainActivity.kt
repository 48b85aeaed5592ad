package com.rallatra.cane

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.MapsInitializer
import com.rallatra.cane.ui.theme.CaneTheme
import com.rallatra.cane.util.Constants.Companion.VERSION_ID
import com.rallatra.cane.util.Constants.Companion.debug
import com.rallatra.cane.util.Constants.Companion.debug_always
import com.rallatra.cane.util.Constants.Companion.debug_never
import java.util.Date

class MainActivity : ComponentActivity() {

    // region Initialization
    val viewModel    : CaneMapViewModel by viewModels()
    private val quickAddViewModel : QuickAddViewModel by viewModels()
    /**
     * Assigned only in onCreate when the intro is skipped, or by RegisterLocationFromHelp.
     * askPermissions and the permission callback read it, so it must be set before either runs.
     */
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Registered as a property initializer so it exists before the activity is started, which the
     * Activity Result API requires.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // PERMISSION GRANTED
                viewModel.getDeviceLocation(fusedLocationProviderClient)
            }
        }
    // endregion Initialization

    // region askPermissions
    fun askPermissions() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            debug(debug_never, "GPS", "askPermissions:granted")
            viewModel.getDeviceLocation(fusedLocationProviderClient)
            // Follows the user's showUserLocation preference rather than being set to true, so it
            // stays false if they turned that off.
            viewModel.canePreferences.hasGrantedGPSPermissions =
                viewModel.canePreferences.showUserLocation()
            viewModel.canePreferences.mapPropertiesneedsRefresh = true
            viewModel.updateMapProperties()
        } else {
            debug(debug_never, "GPS", "askPermissions:denied")
            // The request returns asynchronously. The flags below are set before any answer, and
            // the granted callback only fetches the location.
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
            viewModel.canePreferences.hasGrantedGPSPermissions = false
            viewModel.canePreferences.mapPropertiesneedsRefresh = true
        }
    }
    // endregion askPermissions

    // region onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests the latest renderer before setContent so the map composables use it.
        MapsInitializer.initialize(
            applicationContext,
            MapsInitializer.Renderer.LATEST
        ) {
            debug(debug_always,"App","GoogleMaps initialized...")
        }

        // While the intro is showing, no location client is created and no permission is asked
        // for. The help overlay does both later.
        if (!viewModel.showIntro.value) {
            debug(debug_never,"GPS", "onCreate:fusedLocationProviderClient")
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            askPermissions()
        }

        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        setContent {
            CaneTheme {
                CaneContent(this)
            }
        }

        debug(debug_always,"App","!! WELCOME TO CANE.APP VERSION $VERSION_ID")
        debug(debug_always,"App","!! DATE:${Date()}")
        debug(debug_always,"App", "==== END OF CANE.APP LOAD PROCESS ====")
    }

    // endregion onCreate

}
