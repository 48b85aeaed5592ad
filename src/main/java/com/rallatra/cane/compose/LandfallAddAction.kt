/*
 * Returns a callback that adds each landfall storm's stormID to the saved selection and copies the
 * result into Compose state.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState

import com.rallatra.cane.OnThisDayViewModel

fun getLandfallAddAction(
    viewModel: OnThisDayViewModel,
    selectedStormIdsState: MutableState<String>
): () -> Unit {
    return {
        for (stormJSON in viewModel.landfallList) {
            val stormId = stormJSON.optString("stormID")
            if (stormId != null) {
                viewModel.canePreferences.addStormId(stormId)
            }
            // Written again after each storm, so the state ends matching the preferences.
            selectedStormIdsState.value = viewModel.canePreferences.selectedStormIds()
        }
    }
}
