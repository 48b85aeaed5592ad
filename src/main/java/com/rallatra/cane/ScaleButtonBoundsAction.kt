/*
 * Gives a callback that takes an Offset, which it ignores, and refocuses the map on its bounds.
 */
package com.rallatra.cane

import androidx.compose.ui.geometry.Offset

class ScaleButtonBoundsAction(
    private val viewModel: CaneMapViewModel
) : (Offset) -> Unit {
    override operator fun invoke(
        it: Offset
    ): Unit {
        // Nothing happens while the intro is still showing.
        if (!viewModel.canePreferences.showIntro()) {
            viewModel.canePreferences.setForceBoundsFocus(true)
            viewModel.updateLatLngBounds()
        }
    }
}
