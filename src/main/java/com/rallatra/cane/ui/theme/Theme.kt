package com.rallatra.cane.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import com.rallatra.cane.util.Constants

/**
 * The app's one theme: Material 3 light colours with the app's purple as primary.
 */
@Composable
fun CaneTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(primary = Constants.caneForegroundColor), content = content)
}
