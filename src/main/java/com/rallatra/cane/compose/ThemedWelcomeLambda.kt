/*
 * Shows the welcome text composed inside CaneTheme, so it renders under the values that theme
 * provides.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.Composable

import com.rallatra.cane.ui.theme.CaneTheme

internal val ThemedWelcomeLambda: @Composable () -> Unit = {
    CaneTheme {
        WelcomeTextLambda()
    }
}
