/*
 * Switch handler that copies the share-generic-id choice into local state and preferences, then
 * rewrites the stored user UUID.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState
import com.rallatra.cane.MenuViewModel
import java.util.UUID

internal class ShareGenericIdToggle(
    private val viewModel: MenuViewModel,
    private val shareGenericId: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        shareGenericId.value = checked
        viewModel.canePreferences.setShareGenericId(checked)
        // Each time sharing is turned on, a new random UUID is stored, so switching off and on
        // again replaces the old id; turning it off stores NO_ID.
        if (checked) {
            viewModel.canePreferences.setUserUUID(UUID.randomUUID().toString())
        } else {
            viewModel.canePreferences.setUserUUID("NO_ID")
        }
    }
}
