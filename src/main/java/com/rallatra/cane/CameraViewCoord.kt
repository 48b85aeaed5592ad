/*
 * Plain holder for a rectangular view's vertical and horizontal limits.
 */
package com.rallatra.cane

internal data class CameraViewCoord internal constructor(
  val yMax: Double,
  val yMin: Double,
  val xMax: Double,
  val xMin: Double
)
