/*
 * Returns a callback that removes each landfall storm's stormID from the saved selection and
 * copies the updated selection into Compose state.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState

import com.rallatra.cane.OnThisDayViewModel

fun getLandfallRemoveAction(
    viewModel: OnThisDayViewModel,
    selectedStormIdsState: MutableState<String>
): () -> Unit =
    {
        for (stormJSON in viewModel.landfallList) {
            val stormId = stormJSON.optString("stormID")
            if (stormId != null) {
                viewModel.canePreferences.removeStormId(stormId)
            }
            // Written again for each storm; the last write holds all the removals.
            selectedStormIdsState.value =
                viewModel.canePreferences.selectedStormIds()
        }
    }
