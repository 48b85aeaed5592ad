/*
 * Shows a full-screen Google map whose overlays mirror lists held by the view model, and runs a
 * half-second polling loop that syncs data, rebuilds overlays and applies map settings when
 * preference flags ask for it. Each overlay kind has a MapEffect keyed on its view model list;
 * when it runs, it removes the objects it drew last time, which are kept in remembered lists, and
 * then draws the new set. When the camera stops moving, the loop and the scale-button effect
 * report the visible bounds back through newMapBounds. A change to mapBounds in turn animates the
 * camera.
 */
package com.rallatra.cane

import android.location.Location
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapEffect
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.rememberCameraPositionState
import com.rallatra.cane.util.Constants
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CaneMapView(viewModel: CaneMapViewModel) {
    val cameraPositionState = rememberCameraPositionState { }

    // Remembered so the scale-button effect can notice a move start on one run and act on the stop
    // in a later run.
    val didBoundsChange = remember { mutableStateOf(false) }
    // Not remembered: the loop, which is launched once, keeps reading and writing the variable
    // captured in the first composition.
    var didCameraPositionChange = false
    // Keeps the markers now on the map so the next redraw can remove them; the polling loop also
    // toggles their visibility.
    val mapLogoMarkers = remember { mutableListOf<Marker>() }
    val mapTrackHighlight = remember { mutableListOf<Polyline>() }
    val mapTrackPolylines = remember { mutableListOf<Polyline>() }
    val mapConePolygons = remember { mutableListOf<Polygon>() }
    val mapLogoPolygons = remember { mutableListOf<Polygon>() }
    val mapOutlineArray = remember { mutableListOf<Polygon>() }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraPositionState,
            properties = viewModel.mapProperties.value,
            uiSettings = MapUiSettings(
                compassEnabled = false,
                myLocationButtonEnabled = false,
                rotationGesturesEnabled = false,
                tiltGesturesEnabled = false,
                zoomControlsEnabled = false,
                zoomGesturesEnabled = true
            )
        ) {

            val context = LocalContext.current
            val composableScope = rememberCoroutineScope()

            // Keyed on Unit, so it starts once while the map content is composed and is cancelled
            // when it leaves.
            LaunchedEffect(key1 = Unit) {
                while (true) {
                    val nowTime = Date().time

                    // The timestamp is stored before syncing, so later ticks don't start another
                    // sync during the next interval.
                    if (nowTime - viewModel.lastSync > Constants.syncInterval) {
                        viewModel.lastSync = nowTime
                        // Integer division truncates: 150000 ms since the last refresh logs 2
                        // minutes.
                        val refreshMinutes = (nowTime - viewModel.lastRefresh) / (60 * 1000)
                        Constants.debug(Constants.debug_never, "App", "TIMER -> Syncing JSON after $refreshMinutes minutes.")
                        viewModel.syncJSONData()
                        viewModel.getCatalogThread()
                    }

                    if (nowTime - viewModel.lastRefresh > Constants.refreshInterval) {
                        viewModel.lastRefresh = nowTime
                        // Call any methods that should happen on a timer.
                        if (viewModel.canePreferences.getManagerNeedsRefresh()) {
                            // Each needs-refresh flag is cleared only after its rebuild call
                            // returns.
                            viewModel.rebuildMapOverlays()
                            viewModel.canePreferences.setManagerNeedsRefresh(false)
                        }
                        if (viewModel.canePreferences.getDictionaryNeedsRefresh()) {
                            viewModel.rebuildDictionaries()
                            viewModel.canePreferences.setDictionaryNeedsRefresh(false)
                        }
                    }

                    // Bounds are refocused only while no overlay rebuild is pending.
                    if ( viewModel.canePreferences.getManagerNeedsRefresh() == false && viewModel.canePreferences.forceBoundsFocus() ) {
                        viewModel.updateLatLngBounds()
                    }
                    if (viewModel.canePreferences.getMapPropertiesNeedsRefresh()) {
                        viewModel.canePreferences.setMapPropertiesNeedsRefresh(false)
                        // The granted flag is copied from userLocationEnabled before the
                        // properties are rebuilt, so updateMapProperties sees the current value.
                        viewModel.canePreferences.setHasGrantedGPSPermissions(viewModel.canePreferences.userLocationEnabled())
                        viewModel.updateMapProperties()
                    }

                    // A move is only seen if a tick lands while it is under way; the bounds are
                    // then reported on the first tick after it ends.
                    if (cameraPositionState.isMoving) {
                        didCameraPositionChange = true
                    }

                    if (didCameraPositionChange && !cameraPositionState.isMoving) {
                        didCameraPositionChange = false

                        for (marker in mapLogoMarkers) {
                            // Markers show only when the zoom is strictly greater than the
                            // threshold; at exactly the threshold they are hidden.
                            marker.isVisible = cameraPositionState.position.zoom > Constants.minimumMarkerZoomLevel
                        }

                        // The projection is null until the map is laid out; in that case nothing
                        // is reported.
                        cameraPositionState.projection?.visibleRegion?.latLngBounds?.let {
                            viewModel.newMapBounds(it)
                        }
                    }

                    delay(500)
                }
            }

            // Runs again each time the hybrid flag changes, switching between the hybrid and
            // satellite map types.
            MapEffect(viewModel.showHybridMap.value) {map ->
                if (viewModel.showHybridMap.value) {
                    map.mapType = MapType.HYBRID.value
                } else {
                    map.mapType = MapType.SATELLITE.value
                }
            }

            // Runs on each change of isMoving. After a scale-button tap, a start followed by a
            // stop reports the new bounds once and clears the tap flag, so later camera moves are
            // ignored here.
            MapEffect(cameraPositionState.isMoving) {
                if (viewModel.scaleButtonWasTapped.value) {
                    if (cameraPositionState.isMoving) {
                        if (!didBoundsChange.value) {
                            didBoundsChange.value = true
                        }
                    } else {
                        if (didBoundsChange.value) {
                            cameraPositionState.projection?.visibleRegion?.latLngBounds?.let {
                                viewModel.newMapBounds(it)
                            }
                            didBoundsChange.value = false
                            viewModel.setScaleButtonWasTapped(false)
                        }
                    }
                }
            }

            // Runs whenever mapBounds changes; the animation is suspending, so it is launched in
            // the composable's scope with zero padding.
            MapEffect(viewModel.mapBounds) {
                composableScope.launch {
                    val bounds = CameraUpdateFactory.newLatLngBounds(viewModel.mapBounds,0)
                    cameraPositionState.animate(bounds)
                }
            }
            // Follows the same remove-then-redraw pattern as the overlay effects below: the old
            // highlight lines are removed before the new set is added.
            MapEffect(viewModel.trackHighlight) {map ->
                for (polyline in mapTrackHighlight) {
                    polyline.remove()
                }
                mapTrackHighlight.clear()

                for (data in viewModel.trackHighlight) {
                    val polylineHighlight = data.polylineOptions
                    // These calls change the view model's options object in place, raising the
                    // highlight above overlays with a lower z-index and drawing it 7 pixels wide.
                    polylineHighlight.zIndex(99f)
                    polylineHighlight.width(7f)
                    val polyHighlight = map.addPolyline(polylineHighlight)
                    mapTrackHighlight.add(polyHighlight)
                }
            }

            // Replaces the drawn track lines with one polyline per entry in trackPolylines.
            MapEffect(viewModel.trackPolylines) {map ->
                for (polyline in mapTrackPolylines) {
                    polyline.remove()
                }
                mapTrackPolylines.clear()

                for (data in viewModel.trackPolylines) {
                    val polyLine = map.addPolyline(data.polylineOptions)
                    mapTrackPolylines.add(polyLine)
                }
            }

            // Replaces the drawn cone polygons, using each entry's options unchanged.
            MapEffect(viewModel.conePolygons) { map ->
                for (polygon in mapConePolygons) {
                    polygon.remove()
                }
                mapConePolygons.clear()

                for (data in viewModel.conePolygons) {
                    val polygon = map.addPolygon(data.polygonOptions)
                    mapConePolygons.add(polygon)
                }
            }

            // Replaces the drawn logo polygons in the same way.
            MapEffect(viewModel.logoPolygons) { map ->
                for (polygon in mapLogoPolygons) {
                    polygon.remove()
                }
                mapLogoPolygons.clear()

                for (data in viewModel.logoPolygons) {
                    val polygon = map.addPolygon(data.polygonOptions)
                    mapLogoPolygons.add(polygon)
                }
            }

            MapEffect(viewModel.logoMarkers) {map ->
                for (marker in mapLogoMarkers) {
                    marker.remove()
                }
                mapLogoMarkers.clear()

                for (data in viewModel.logoMarkers) {
                    // Options are only ever switched to visible here; below the threshold their
                    // own visibility stands until the polling loop updates it after the camera
                    // stops.
                    if (cameraPositionState.position.zoom > Constants.minimumMarkerZoomLevel) {
                        data.visible(true)
                    }
                    val mapMarker = map.addMarker(data)
                    // A null result from addMarker is skipped, so it is never tracked or removed
                    // later.
                    if (mapMarker != null) {
                        mapLogoMarkers.add(mapMarker)
                    }
                }
            }

            // Replaces the drawn outline polygons with one polygon per entry in outlineArray.
            MapEffect(viewModel.outlineArray) {map ->
                for (polygon in mapOutlineArray) {
                    polygon.remove()
                }
                mapOutlineArray.clear()

                for (data in viewModel.outlineArray) {
                    val polygon = map.addPolygon(data.polygonOptions)
                    mapOutlineArray.add(polygon)
                }
            }
        }
    }
}

/**
 * Animates the given camera state to the location's coordinates at a fixed zoom of 15.
 */
private suspend fun centerOnLocation(map: CameraPositionState, location: Location) {
    val latLng = LatLng(location.latitude, location.longitude)
    val zoomLevel = 15f
    val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel)
    map.animate(cameraUpdate)
}
