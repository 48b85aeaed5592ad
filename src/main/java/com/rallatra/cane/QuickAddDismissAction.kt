/*
 * Dismisses the quick-add dialog and rebuilds the map overlays only when preferences say the
 * manager needs a refresh.
 */
package com.rallatra.cane

import androidx.compose.runtime.MutableState
import com.rallatra.cane.util.Constants

class QuickAddDismissAction (private val localShowQuickAddDialog: MutableState<Boolean>,
                          private val viewModel: CaneMapViewModel
) : () -> Unit {

    override operator fun invoke() {
        localShowQuickAddDialog.value = false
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
