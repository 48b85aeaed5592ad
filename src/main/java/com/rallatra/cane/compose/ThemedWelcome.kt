/*
 * Shows the welcome text wrapped in the app's CaneTheme.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.Composable
import com.rallatra.cane.ui.theme.CaneTheme

@Composable
fun ThemedWelcome() {
    CaneTheme {
        WelcomeText()
    }
}
