package com.rallatra.cane

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.rallatra.cane.util.Constants

// Title bar with the lists of active, investigation and selected storms.
@Composable
fun TitleView(viewModel: CaneMapViewModel) {
    val bodyMedium = MaterialTheme.typography.bodyMedium
    var textStyle by remember { mutableStateOf(bodyMedium) }
    var readyToDraw by remember { mutableStateOf(false) }
    // These remembered values are seeded from preferences only on first composition. Later changes
    // must assign them in the click handlers, or the UI keeps the old values.
    var showFullTitle by remember { mutableStateOf(viewModel.canePreferences.showFullTitle()) }
    var lineMultiplier by remember { mutableStateOf(viewModel.fullTitleLines) }
    // A single highlighted id is shared by the active, investigation and selected lists. A storm
    // that appears in two lists is shaded in both.
    var highlightedStormId by remember { mutableStateOf(viewModel.canePreferences.highlightedStormId()) }

    // zIndex 2 draws the title box above siblings with a lower zIndex in the same parent.
    Box(Modifier.zIndex(2f), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier
                .padding(vertical = 40.dp)
                .fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The box spans two thirds of the available width, centred by the enclosing column.
            Box(
                modifier =
                Modifier.fillMaxWidth(0.667f).height((32 * lineMultiplier + 8).dp)
                    .background(Color.White, shape = RoundedCornerShape(12.dp)).border(3.dp, Color(0xFF7428CC), shape = RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp).background(Color.White, shape = RoundedCornerShape(10.dp)),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp)
                            .height(28.dp),
                        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With zero content padding and fillMaxSize, the whole 28dp row is the tap
                        // target, not just the text.
                        TextButton(
                            onClick =
                            {
                                if (!viewModel.canePreferences.showIntro()) {
                                    // The new value comes from the stored preference rather than
                                    // the local flag, so repeated taps always alternate the saved
                                    // setting.
                                    showFullTitle = !viewModel.canePreferences.showFullTitle()
                                    viewModel.canePreferences.setShowFullTitle(showFullTitle)
                                    // This is read only after the new preference is stored, so
                                    // anything derived from that setting already reflects the
                                    // toggle. Assigning the remembered state is what makes the box
                                    // recompose at its new height.
                                    lineMultiplier = viewModel.fullTitleLines
                                }
                            },
                            contentPadding = PaddingValues(0.dp),
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxSize()
                        ) {
                            // The text only draws once readyToDraw is set. That flag is shared by
                            // every row in this view, so the first layout that fits in width lets
                            // all rows draw.
                            Text(text = viewModel.titleString,
                                modifier = Modifier.drawWithContent { if (readyToDraw) drawContent() },
                                color = Color(0xFF7428CC), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                onTextLayout = { result ->
                                    // Shrink the font until the text fits, then let it draw
                                    if (result.didOverflowWidth) {
                                        textStyle = textStyle.copy(fontSize = textStyle.fontSize * 0.9)
                                    } else {
                                        readyToDraw = true
                                    }
                                })
                        }
                    }
                    // List visibility is read straight from preferences on each recomposition.
                    // Each group below is further gated by its own preference.
                    if (viewModel.canePreferences.showFullTitle()) {
                        if (viewModel.canePreferences.showActiveStorms()) {
                            for (storm in viewModel.activeStorms) {
                                var backColor = Color.White
                                // The row is shaded only when its id equals the highlighted id;
                                // otherwise it stays white.
                                if (highlightedStormId == storm.id) { backColor = Constants.caneBackgroundColor }
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 1.dp)
                                        .height(30.dp)
                                        .background(backColor),
                                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The whole 30dp row is the tap target for highlighting this
                                    // storm.
                                    TextButton(
                                        onClick = {
                                            viewModel.processHighlightedStorm(storm.id)
                                            highlightedStormId = viewModel.canePreferences.highlightedStormId()
                                        },
                                        contentPadding = PaddingValues(0.dp),
                                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxSize()
                                    ) {
                                        Text(text = storm.fullName,
                                            modifier = Modifier.drawWithContent { if (readyToDraw) drawContent() },
                                            color = Color(0xFF7428CC), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                            overflow = TextOverflow.Ellipsis,
                                            onTextLayout = { result ->
                                                if (result.didOverflowWidth) {
                                                    textStyle = textStyle.copy(fontSize = textStyle.fontSize * 0.9)
                                                } else {
                                                    readyToDraw = true
                                                }
                                            })
                                    }
                                }
                            }
                        }
                        if (viewModel.canePreferences.showInvestigations()) {
                            for (invest in viewModel.investArray) {
                                // Each investigation is a JSON object; its name and id are read
                                // with optString.
                                val invName = invest.optString("fullName") ?: ""
                                val invReg = invest.optString("region")?.let { " ($it)" } ?: ""
                                val invId = invest.optString("id") ?: ""
                                var backColor = Color.White
                                // Investigations use their JSON "id" as the highlight key, so they
                                // are compared against the same stored id as the storms.
                                if (highlightedStormId == invId) { backColor = Constants.caneBackgroundColor }
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 1.dp)
                                        .height(30.dp)
                                        .background(backColor),
                                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                                ) {
                                    TextButton(
                                        onClick = {
                                            viewModel.processHighlightedStorm(invId)
                                            highlightedStormId = viewModel.canePreferences.highlightedStormId()
                                        },
                                        contentPadding = PaddingValues(0.dp),
                                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxSize()
                                    ) {
                                        Text(text = invName,
                                            modifier = Modifier.drawWithContent { if (readyToDraw) drawContent() },
                                            color = Color(0xFF7428CC), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                            overflow = TextOverflow.Ellipsis,
                                            onTextLayout = { result ->
                                                if (result.didOverflowWidth) {
                                                    textStyle = textStyle.copy(fontSize = textStyle.fontSize * 0.9)
                                                } else {
                                                    readyToDraw = true
                                                }
                                            })
                                    }
                                }
                            }
                        }
                        if (viewModel.canePreferences.showSelectedStorms()) {
                            for (storm in viewModel.selectedStorms) {
                                var backColor = Color.White
                                if (highlightedStormId == storm.id) { backColor = Constants.caneBackgroundColor }
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 1.dp)
                                        .height(30.dp)
                                        .background(backColor),
                                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                                ) {
                                    TextButton(
                                        onClick = {
                                            viewModel.processHighlightedStorm(storm.id)
                                            highlightedStormId = viewModel.canePreferences.highlightedStormId()
                                        },
                                        contentPadding = PaddingValues(0.dp),
                                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxSize()
                                    ) {
                                        Text(text = storm.fullName,
                                            modifier = Modifier.drawWithContent { if (readyToDraw) drawContent() },
                                            color = Color(0xFF7428CC), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                            overflow = TextOverflow.Ellipsis,
                                            onTextLayout = { result ->
                                                if (result.didOverflowWidth) {
                                                    textStyle = textStyle.copy(fontSize = textStyle.fontSize * 0.9)
                                                } else {
                                                    readyToDraw = true
                                                }
                                            })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
