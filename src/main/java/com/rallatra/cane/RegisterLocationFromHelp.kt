/*
 * Walkthrough callback that creates the activity's fused location client, then runs
 * askPermissions; the order matters because askPermissions reads that lateinit client.
 */
package com.rallatra.cane

import com.google.android.gms.location.LocationServices
import com.rallatra.cane.util.Constants.Companion.debug
import com.rallatra.cane.util.Constants.Companion.debug_never

class RegisterLocationFromHelp(
  private val activity: MainActivity,
) : () -> Unit {
  override fun invoke() {
    debug(debug_never,"GPS","registerLocation (from HelpOverlay)")
    activity.fusedLocationProviderClient =
      LocationServices.getFusedLocationProviderClient(activity.baseContext)
    activity.askPermissions()
  }
}
