/*
 * Closes the menu dialog, then brings the map in line with any preference changes made in it.
 * Overlays are rebuilt only when preferences report the manager needs a refresh. Map properties
 * and the hybrid flag are always reapplied.
 */
package com.rallatra.cane

import androidx.compose.runtime.MutableState
import com.rallatra.cane.util.Constants

class MenuButtonDismissAction (private val showMenuDialog: MutableState<Boolean>,
                          private val viewModel: CaneMapViewModel,
                          private val localTurnOnWalkthrough: MutableState<Boolean>
) : () -> Unit {

    override operator fun invoke() {
        showMenuDialog.value = false
        if (viewModel.canePreferences.getManagerNeedsRefresh()) {
            viewModel.rebuildMapOverlays()
        } else {
            Constants.debug(
                Constants.debug_never,
                "Menu",
                "Nothing Changed: Manager Remains Same"
            )
        }
        viewModel.updateMapProperties()
        viewModel.showHybridMap.value = viewModel.canePreferences.showHybridMap()
        // The walkthrough starts only if the menu set this local flag.
        if (localTurnOnWalkthrough.value) {
            viewModel.turnOnWalkthrough()
        }
    }
}
