/*
 * Removes the given storm's id from the stored selection; no Compose state is updated here.
 */
package com.rallatra.cane.compose

import com.rallatra.cane.MenuViewModel
import com.rallatra.cane.room.Storm

internal class RemoveStormAction(
    private val viewModel: MenuViewModel,
    private val storm: Storm
) : () -> Unit {
    override fun invoke() {
        viewModel.canePreferences.removeStormId(storm.id)
    }
}
