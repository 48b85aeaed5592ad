package com.rallatra.cane

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import com.rallatra.cane.compose.MenuView
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The menu-view screen's list, whose rows alternate black (odd) and white (even) backgrounds. */
@RunWith(RobolectricTestRunner::class)
class MenuViewTest {
    @get:Rule
    val rule = createAndroidComposeRule<MenuView>()

    private fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.single().layoutInput.style.color
    }

    /** Each row's label is drawn in a colour other than its row's background. */
    @Test
    fun rowLabelsReadOnTheirBackgrounds() {
        assertNotEquals(Color.Black, textColor("Name of Action 1"))
        assertNotEquals(Color.White, textColor("Name of Action 2"))
    }
}
