/*
 * Toggles a storm's selection on a landfall click: the storm ID from the landfall JSON is added to
 * or removed from the view model's preferences, and the refreshed selection is written to compose
 * state.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState

import com.rallatra.cane.OnThisDayViewModel

import org.json.JSONObject

internal class LandfallClick (
    private val landfallJSON: JSONObject,
    private val viewModel: OnThisDayViewModel,
    private val selectedStormIds: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        landfallJSON.optString("stormID")?.let { storm ->
            viewModel.apply {
                if (canePreferences.isStormSelected(storm)) {
                    canePreferences.removeStormId(storm)
                } else {
                    canePreferences.addStormId(storm)
                }

                // Reading back from preferences keeps the compose state matching what was stored,
                // so readers recompose with it.
                selectedStormIds.value = canePreferences.selectedStormIds()
            }
        }
    }
}
