package com.rallatra.cane

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.rallatra.cane.util.Constants

// Map control: a tap fits the map to the current bounds, a long press also forces bounds focus.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ScaleButton(viewModel: CaneMapViewModel) {
    // With this outer padding the control takes 60dp by 52dp around its 40dp icon.
    Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
        Icon(
            painterResource(R.drawable.crop_icon),
            "Menu",
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .padding(5.dp)
                .drawBehind {
                    // The 40dp icon minus 5dp padding on each side leaves 30dp, so this circle has
                    // a 15dp radius and fills the inner area behind the icon.
                    drawCircle(
                        color = Color.White,
                        radius = (size.height / 2)
                    )
                }
                .background(Color.White)
                .combinedClickable(
                    onLongClick = {
                        if (!viewModel.canePreferences.showIntro()) {
                            // The flag is set before updateLatLngBounds so that the update already
                            // sees forced bounds focus.
                            viewModel.canePreferences.forceBoundsFocus = true
                            viewModel.updateLatLngBounds()
                        }
                    },
                    onClick = {
                        if (!viewModel.canePreferences.showIntro()) {
                            // Taps and long presses do nothing while the intro is showing.
                            viewModel.updateLatLngBounds()
                        }
                    }),
            tint = Constants.caneForegroundColor,
        )
    }
}

/**
 * This variant uses a Button: a tap goes through onClick and a long press through a separate
 * gesture detector.
 */
@Composable
fun ScaleButton_ORIG(viewModel: CaneMapViewModel) {
    Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
        Button(
            onClick = {
                if (!viewModel.canePreferences.showIntro()) {
                    viewModel.updateLatLngBounds()
                }
            },
            shape = CircleShape,
            modifier = Modifier
                .size(40.dp)
                .pointerInput(Unit) {
                    // Keyed on Unit, the detector is not restarted on recomposition and keeps the
                    // first viewModel it captured.
                    detectTapGestures(onLongPress = {
                        if (!viewModel.canePreferences.showIntro()) {
                            viewModel.canePreferences.forceBoundsFocus = true
                            viewModel.updateLatLngBounds()
                        }
                    })
                },
            contentPadding = PaddingValues(all = 1.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color(0xFF7428CC)
            ),

            ) {
            Icon(
                painterResource(R.drawable.crop_icon),
                "Menu",
                modifier = Modifier.clip(CircleShape),
                tint = Color.DarkGray
            )
        }
    }
}
