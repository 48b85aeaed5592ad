package com.rallatra.cane

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.google.android.gms.maps.model.LatLng
import com.rallatra.cane.util.Constants

/**
 * Top-level and mutable, so it holds one shared camera position for the whole process, starting at
 * this default.
 */
var cameraLatLng = LatLng(25.774810, -80.197730) // Default camera position

@Composable
fun HelpOverlay(viewModel: CaneMapViewModel, modifier: Modifier = Modifier, registerLocation: () -> Unit) {

    // remember keeps the page and button states across recompositions. They reset only when the
    // overlay leaves composition.
    val page = remember { mutableStateOf(0) }
    val backButtonColor = remember { mutableStateOf(Constants.caneInactiveColor) }
    val nextButtonColor = remember { mutableStateOf(Constants.caneForegroundColor) }
    val nextString = remember { mutableStateOf("Next") }

    Box(modifier = modifier.fillMaxSize().background(Constants.introBackground)) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally)
        {
            Row(modifier = modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {

                // Indexed directly by page, which relies on the range kept by the button handlers.
                Text(text = Constants.introPages[page.value], modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .align(Alignment.CenterVertically),
                    color = Constants.caneHelpTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center)
            }
        }
    }
    // Declared after the text box, so the buttons draw on top of the full-screen text layer.
    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Button(
                    onClick = {
                        nextString.value = "Next"
                        if (page.value > 0) {
                            page.value -= 1
                            backButtonColor.value = Constants.caneForegroundColor
                            nextButtonColor.value = Constants.caneForegroundColor
                        } else {
                            backButtonColor.value = Constants.caneInactiveColor
                        }
                    },
                    modifier = Modifier
                        .padding(0.dp)
                        .height(36.dp)
                        .width(120.dp)
                        .align(Alignment.CenterVertically),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = backButtonColor.value)
                ) {
                }
                Spacer(modifier = Modifier.width(20.dp)) // spacer between the 2 buttons
                // With 5 pages, Next moves 0→1→2→3 normally. From page 3 it shows "Done" and moves
                // to page 4. From page 4 it ends the walkthrough.
                Button(
                    onClick = {
                        if (page.value < Constants.introPages.size - 2) { // advance
                            page.value += 1
                            backButtonColor.value = Constants.caneForegroundColor
                            nextButtonColor.value = Constants.caneForegroundColor
                        } else { // on the last pages
                            nextString.value = "Done"
                            // Only a press made while already on the last page closes the
                            // walkthrough. Reaching the last page just relabels the button.
                            if (page.value >= Constants.introPages.size - 1) {
                                viewModel.turnOffWalkthrough()
                            } else {
                                page.value += 1
                            }
                        }
                        if (page.value == 2) {
                            registerLocation()
                        }
                    },
                    modifier = Modifier
                        .padding(0.dp)
                        .height(36.dp)
                        .width(120.dp)
                        .align(Alignment.CenterVertically),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = nextButtonColor.value)
                ) {
                    Text(
                        text = nextString.value,
                        modifier = Modifier
                            .padding(0.dp)
                            .height(36.dp)
                            .width(120.dp)
                            .align(Alignment.CenterVertically),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                }
            }
            Row(
                modifier = modifier
                    .fillMaxWidth(0.8f)
                    .padding(bottom = 50.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {

                // Ends the walkthrough from any page without stepping through the remaining pages.
                TextButton(onClick = { viewModel.turnOffWalkthrough() }) {

                }
            }
        }
    }
    // zIndex orders these boxes against their siblings, so the menu draws above the overlay and
    // the title (11) draws above the menu (10).
    Box(modifier = Modifier.zIndex(10f)) {
        MenuLayer(viewModel = viewModel)
    }
    Box(modifier = Modifier.zIndex(11f)) {
        TitleView(viewModel = viewModel)
    }
}
