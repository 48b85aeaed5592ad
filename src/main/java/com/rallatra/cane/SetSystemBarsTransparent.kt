/*
 * Callable that sets the navigation bar, status bar, then both system bars transparent through
 * SystemUiController; CaneContent runs it as a SideEffect after each composition.
 */
package com.rallatra.cane

import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.SystemUiController

class SetSystemBarsTransparent(
  private val systemUiController: SystemUiController,
) : () -> Unit {
  override fun invoke() {
    systemUiController.setNavigationBarColor(
      color = Color.Transparent,
    )
    systemUiController.setStatusBarColor(
      color = Color.Transparent,
    )
    systemUiController.setSystemBarsColor(
      color = Color.Transparent,
    )
  }

}
