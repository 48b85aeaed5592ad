/*
 * Returns a callback that flips one storm's membership in the saved selection and copies the new
 * selection string into Compose state.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState

import com.rallatra.cane.OnThisDayViewModel

import org.json.JSONObject

fun getMaxSustainedToggleAction(
    maxSustJSON: JSONObject,
    viewModel: OnThisDayViewModel,
    selectedStormIdsState: MutableState<String>
): () -> Unit {
    return {
        val stormId = maxSustJSON.optString("stormID")
        if (stormId != null) {
            // A selected ID is removed and an unselected one added, so two taps restore the
            // starting selection.
            if (viewModel.canePreferences.isStormSelected(stormId)) {
                viewModel.canePreferences.removeStormId(stormId)
            } else {
                viewModel.canePreferences.addStormId(stormId)
            }
            selectedStormIdsState.value = viewModel.canePreferences.selectedStormIds()
        }
    }
}
