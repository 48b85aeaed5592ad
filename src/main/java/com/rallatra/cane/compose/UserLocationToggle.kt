/*
 * Switch handler for showing the user's location: it updates local state, saves the choice, then
 * sets the map-properties refresh flag in preferences.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState
import com.rallatra.cane.MenuViewModel

internal class UserLocationToggle(
    private val viewModel: MenuViewModel,
    private val showUserLocation: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        showUserLocation.value = checked
        viewModel.canePreferences.setShowUserLocation(checked)
        viewModel.canePreferences.setMapPropertiesNeedsRefresh(true)
    }
}
