/*
 * Emits a plain Done label in the shared foreground colour for use inside a Row.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.rallatra.cane.util.Constants

@Composable
fun RowScope.DoneButtonText() {
    // With no modifier, the text takes only its own measured width.
    Text(
        text = "Done",
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        color = Constants.caneForegroundColor
    )
}
