/*
 * Emits a plain "Welcome..." label whose colour comes from Constants, not from the surrounding
 * theme.
 */
package com.rallatra.cane.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.rallatra.cane.util.Constants

@Composable
fun WelcomeText() {
    Text(
        text = "Welcome...",
        fontSize =16.sp,
        fontWeight = FontWeight.Normal,
        color = Constants.caneForegroundColor
    )
}
