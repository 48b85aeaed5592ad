package com.rallatra.cane

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import kotlin.jvm.internal.Lambda

/**
 * Draws the title content only once its text has been sized to fit.
 */
internal class TitleDrawGate(
    private val readyToDraw: MutableState<Boolean>
) : Lambda<Unit>(1), (ContentDrawScope) -> Unit {

    /**
     * Skipping drawContent keeps the title blank while the font is still being shrunk to fit.
     */
    override fun invoke(drawWithContent: ContentDrawScope) {
        if (readyToDraw.value) {
            drawWithContent.drawContent()
        }
    }
}
