/*
 * Switch handler that only updates local Compose state; nothing is written to preferences.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState

private class NotificationsToggle(
    private val showNotifications: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        showNotifications.value = checked
    }
}
