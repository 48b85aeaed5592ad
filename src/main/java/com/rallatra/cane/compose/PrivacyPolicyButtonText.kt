/*
 * Emits a blue privacy-policy label, and the RowScope receiver is required because Modifier.weight
 * exists only inside a Row.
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
fun RowScope.PrivacyPolicyButtonText() {
    // Weight 3f shares the Row's leftover width with weighted siblings by ratio, so beside a
    // weight-1 sibling this text gets three quarters.
    Text(
        text = "Link to CaneApp Privacy Policy",
        modifier = Modifier.weight(3f),
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        color = Color.Blue
    )
}
