package com.rallatra.cane

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/**
 * Draws the title content only once its text has been sized to fit.
 */
internal class TitleDrawGate2(
    private val readyToDraw: MutableState<Boolean>
) : (ContentDrawScope) -> Unit {

    /**
     * Skipping drawContent keeps the title blank while the font is still being shrunk to fit.
     */
    override fun invoke(drawWithContent: ContentDrawScope) {
        if (readyToDraw.value) {
            drawWithContent.drawContent()
        }
    }
}
