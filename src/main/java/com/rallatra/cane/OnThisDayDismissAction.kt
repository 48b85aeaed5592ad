/*
 * Hides the on-this-day dialog when dismissed and rebuilds the map overlays only if preferences
 * flag that the manager needs a refresh.
 */
package com.rallatra.cane

import androidx.compose.runtime.MutableState
import com.rallatra.cane.util.Constants

class OnThisDayDismissAction (private val localShowOnThisDayDialog: MutableState<Boolean>,
                              private val viewModel: CaneMapViewModel
) : () -> Unit {

    override operator fun invoke() {
        localShowOnThisDayDialog.value = false
        // When no refresh is flagged, only a debug message is logged.
        if (viewModel.canePreferences.getManagerNeedsRefresh()) {
            viewModel.rebuildMapOverlays()
        } else {
            Constants.debug(
                Constants.debug_never,
                "Menu",
                "Nothing Changed: Manager Remains Same"
            )
        }
    }
}
