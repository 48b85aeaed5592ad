/*
 * Emits a blue walkthrough label that must sit inside a Row, since Modifier.weight is available
 * only in RowScope.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.ShowWalkthroughButtonText() {
    // Weight 3f means that with one weight-2 sibling this text takes three fifths of the Row's
    // leftover width.
    Text(
        text = "Show Application Walkthrough",
        modifier = Modifier.weight(3f),
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        color = Color.Blue
    )
}
