// A plain stand-in for Google Play services' map composables (their map renderer can't be had
// here). GoogleMap composes its content at once around a stand-in map that records the shapes
// added to it and draws nothing; MapEffect hands that map to its block.
package com.google.maps.android.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import kotlinx.coroutines.CoroutineScope

private val LocalMap = staticCompositionLocalOf<GoogleMap> { error("MapEffect outside GoogleMap") }

@Composable
fun GoogleMap(
    modifier: Modifier = Modifier,
    cameraPositionState: CameraPositionState = rememberCameraPositionState(),
    properties: MapProperties = MapProperties(),
    uiSettings: MapUiSettings = MapUiSettings(),
    content: @Composable () -> Unit = {}
) {
    val map = remember(cameraPositionState) {
        com.google.android.gms.maps.GoogleMap().also { cameraPositionState.attach(it) }
    }
    Box(modifier) {
        CompositionLocalProvider(LocalMap provides map, content = content)
    }
}

/** Runs block with the map in a LaunchedEffect keyed on key1. */
@Composable
fun MapEffect(key1: Any?, block: suspend CoroutineScope.(GoogleMap) -> Unit) {
    val map = LocalMap.current
    LaunchedEffect(key1) {
        block(map)
    }
}

@Composable
fun rememberCameraPositionState(init: CameraPositionState.() -> Unit = {}): CameraPositionState =
    remember { CameraPositionState().apply(init) }

/** Camera moves are instant here, so the camera is never moving. */
class CameraPositionState(position: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)) {
    val isMoving = false
    var position by mutableStateOf(position)
        private set
    /** Null until the map is composed, as for a map not yet laid out. */
    var projection: Projection? by mutableStateOf(null)
        private set
    private var map: GoogleMap? = null

    internal fun attach(map: GoogleMap) {
        this.map = map
        move(CameraUpdateFactory.newLatLngZoom(position.target, position.zoom))
    }

    suspend fun animate(update: CameraUpdate) {
        move(update)
    }

    private fun move(update: CameraUpdate) {
        map?.let {
            it.moveCamera(update)
            position = it.cameraPosition
            projection = it.projection
        }
    }
}

data class MapProperties(
    val isBuildingEnabled: Boolean = false,
    val isIndoorEnabled: Boolean = false,
    val isMyLocationEnabled: Boolean = false,
    val isTrafficEnabled: Boolean = false,
    val latLngBoundsForCameraTarget: LatLngBounds? = null,
    val mapStyleOptions: MapStyleOptions? = null,
    val mapType: MapType = MapType.NORMAL
)

enum class MapType(val value: Int) {
    NONE(GoogleMap.MAP_TYPE_NONE),
    NORMAL(GoogleMap.MAP_TYPE_NORMAL),
    SATELLITE(GoogleMap.MAP_TYPE_SATELLITE),
    TERRAIN(GoogleMap.MAP_TYPE_TERRAIN),
    HYBRID(GoogleMap.MAP_TYPE_HYBRID)
}

data class MapUiSettings(
    val compassEnabled: Boolean = true,
    val myLocationButtonEnabled: Boolean = true,
    val rotationGesturesEnabled: Boolean = true,
    val tiltGesturesEnabled: Boolean = true,
    val zoomControlsEnabled: Boolean = true,
    val zoomGesturesEnabled: Boolean = true
)
