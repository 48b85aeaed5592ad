/*
 * Draws the title's content only after readyToDraw is true. That flag is set by
 * TitleViewShrinkOverflowAlt once the text fits, so oversized passes are never painted.
 */
package com.rallatra.cane

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class TitleViewDrawContentWhenReadyAlt(
    private val readyToDraw: MutableState<Boolean>
) : (ContentDrawScope) -> Unit
{
    override operator fun invoke(
        it: ContentDrawScope
    ) {
        // While false, nothing is drawn, but layout still happens.
        if (readyToDraw.value) {
            it.drawContent()
        }
    }
}
