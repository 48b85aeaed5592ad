/*
 * Plain "Welcome..." text with no receiver, so it can be called from any composable scope, as
 * ThemedWelcomeLambda does.
 */
package com.rallatra.cane.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.rallatra.cane.util.Constants

internal val WelcomeTextLambda: @Composable () -> Unit = {
    Text(
        text = "Welcome...",
        color = Constants.caneForegroundColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
    )
}
