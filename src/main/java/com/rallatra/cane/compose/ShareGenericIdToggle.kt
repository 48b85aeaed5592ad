package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState
import com.rallatra.cane.MenuViewModel
import java.util.UUID

private class ShareGenericIdToggle(
    private val viewModel: MenuViewModel,
    private val shareGenericId: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        shareGenericId.value = checked
        viewModel.canePreferences.shareGenericId = checked
        // Each time sharing is turned on, a new random id replaces the old one.
        if (checked) {
            viewModel.canePreferences.userUUID = UUID.randomUUID().toString()
        } else {
            // Turning it off replaces the id with the "NO_ID" marker.
            viewModel.canePreferences.userUUID = "NO_ID"
        }
    }
}
