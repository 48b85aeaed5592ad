/*
 * Emits a 30 dp rounded Clear icon tinted with the shared cancel colour, and the RowScope receiver
 * limits calls to a Row's content.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallatra.cane.util.Constants

@Composable
fun RowScope.DeleteIcon() {
    // contentDescription is the text that screen readers announce for this icon.
    Icon(
        imageVector = Icons.Rounded.Clear,
        contentDescription = "Delete",
        modifier = Modifier.size(30.dp),
        tint = Constants.caneCancelColor)
}
