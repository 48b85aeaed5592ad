package com.rallatra.cane

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draws a white circle behind the scale button, sized to the larger dimension.
 */
object ScaleButtonDrawBehind : (DrawScope) -> Unit {
    /**
     * The radius equals the larger side, so a 40×30 button gets an 80-wide circle.
     */
    override operator fun invoke(it: DrawScope) =
        it.drawCircle(Color.White, it.size.maxDimension)
}
