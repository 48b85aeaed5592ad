package com.rallatra.cane

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle

/**
 * Shrinks the title font by 10% while the text overflows its width,
 * then marks the title as ready to draw.
 */
internal class TitleOverflowShrink2(
    private val textStyle: MutableState<TextStyle>,
    private val readyToDraw: MutableState<Boolean>
) : (TextLayoutResult) -> Unit {

    override fun invoke(textLayoutResult: TextLayoutResult) {
        // Each smaller style lays the text out again and calls back here, so shrinking repeats.
        if (textLayoutResult.didOverflowWidth) {
            // Each pass keeps 90%, e.g. 20sp, then 18sp, then 16.2sp.
            textStyle.value = textStyle.value.copy(
                fontSize = textStyle.value.fontSize * 0.9
            )
        } else {
            // The width fits, so the draw gate may show the text.
            readyToDraw.value = true
        }
    }
}
