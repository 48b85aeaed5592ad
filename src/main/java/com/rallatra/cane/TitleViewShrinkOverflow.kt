/*
 * Reacts to each text layout result of the title. On overflow it lowers the font size in the
 * shared style. Otherwise it sets readyToDraw, which lets the draw callback paint.
 */
package com.rallatra.cane

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle

class TitleViewShrinkOverflow(
    private val textStyle: MutableState<TextStyle>,
    private val readyToDraw: MutableState<Boolean>
    ) : (TextLayoutResult) -> Unit
{
    override operator fun invoke(
        textLayoutResult: TextLayoutResult
        ) {
        // Shrink the font until the text fits, then allow drawing
        if (textLayoutResult.didOverflowWidth) {
            // Each pass scales the size by 0.9, and the new style triggers another layout. For
            // example, 20 sp becomes 18, then 16.2, and stops at the first width that fits.
            textStyle.value = textStyle.value.copy(fontSize = textStyle.value.fontSize * 0.9)
        } else {
            readyToDraw.value = true
        }
    }
}
