package com.rallatra.cane.compose

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Activity that shows OnThisDay wrapped in AppTheme, so it uses the app's theme.
 */
class OnThisDayView : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContent {
          com.rallatra.cane.ui.theme.AppTheme {
              OnThisDay()
          }
      }
  }
}
