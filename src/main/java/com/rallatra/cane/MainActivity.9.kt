package com.rallatra.cane

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng

/**
 * Both buttons ignore taps while the intro is still showing, so nothing acts on the map behind it.
 */
@Composable
fun PlayButton(viewModel: CaneMapViewModel) {
  Box(
    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    contentAlignment = Alignment.TopStart
  ) {
    Button(
      onClick = {
        if (!viewModel.canePreferences.showIntro()) {
          // Moves the camera to a fixed point, given as latitude then longitude.
          setCameraLatLng(LatLng(8.9824, -79.5199))
        }
      },
      modifier = Modifier
        .size(40.dp),
      shape = CircleShape,
      colors = ButtonDefaults.buttonColors(
        containerColor = Color.White,
        contentColor = Color(0xFF7428CC),
      ),
      contentPadding = PaddingValues(1.dp),
      content = {
        Icon(
          painter = painterResource(id = R.drawable.outline_play_arrow_24),
          contentDescription = "Start Botanical Tour",
          modifier = Modifier
            .fillMaxSize()
            .size(34.dp)
        )
      }
    )
  }
}

@Composable
fun FlyButton(viewModel: CaneMapViewModel) {
  Box(
    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    contentAlignment = Alignment.TopStart
  ) {
    Button(
      onClick = {
        if (!viewModel.canePreferences.showIntro()) {
          // Runs only after the intro is dismissed, under the same guard as PlayButton.
          viewModel.getInvest()
        }
      },
      modifier = Modifier
        .size(40.dp),

      shape = CircleShape,
      colors = ButtonDefaults.buttonColors(
        containerColor = Color.White,
        contentColor = Color(0xFF7428CC),
      ),
      contentPadding = PaddingValues(1.dp),
      content = {
        Icon(
          imageVector = Icons.Outlined.Send,
          contentDescription = "Fly the Flag",
          modifier = Modifier
            .fillMaxSize()
            .size(34.dp)
        )
      }
    )
  }
}

@Composable
fun Logo() {
  // The description comes from a string resource, unlike the hard-coded button labels.
  Image(
    painter = painterResource(R.drawable.cane_logo),
    contentDescription = stringResource(R.string.cane_logo_string),
  )
}
