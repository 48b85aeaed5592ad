/*
 * Empties the stored storm selection and mirrors the result into local Compose state so the view
 * redraws.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState
import com.rallatra.cane.MenuViewModel

internal class ClearSelectedStormsAction(
    private val viewModel: MenuViewModel,
    private val localSelectedStormIds: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.canePreferences.clearSelectedStormIds()
        // Reads the value back from preferences rather than assuming what a cleared selection
        // looks like.
        localSelectedStormIds.value = viewModel.canePreferences.selectedStormIds()
    }
}
