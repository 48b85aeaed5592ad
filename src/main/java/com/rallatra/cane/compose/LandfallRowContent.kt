/*
 * Draws one landfall entry inside a row: a weighted text column with a larger headline and a
 * smaller detail line, followed by a fixed-size icon. Both lines come from Constants formatters
 * given the same landfall JSON; the second also reads the view model's preferences. The icon
 * resource comes from getCheckForStorm, given the JSON and the current selected-storm string, so
 * the icon follows the stored selection.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatra.cane.OnThisDayViewModel
import com.rallatra.cane.util.Constants

import org.json.JSONObject

@Composable
fun RowScope.LandfallRowContent(
    landfallJSON: JSONObject,
    viewModel: OnThisDayViewModel,
) {
    // Weight 1f gives the text column all the row width left after the 30 dp icon.
    Column(modifier = Modifier
        .weight(1f)
        .padding(horizontal = 0.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = Constants.getHistoryLine1(landfallJSON),
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 0.dp),
            color= Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal
        )
        // The detail line needs the preferences as well as the JSON.
        Text(
            text = Constants.getHistoryLine2(landfallJSON, viewModel.canePreferences),
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 0.dp),
            color= Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal
        )
    }
    // The selected IDs are read straight from preferences here, not from a Compose state
    // parameter; the tint is the app foreground colour.
    Icon(
        painter = painterResource(id = getCheckForStorm(landfallJSON, viewModel.canePreferences.selectedStormIds())),
        contentDescription = "OnThisDay",
        modifier =  Modifier.size(30.dp),
        tint = Constants.caneForegroundColor)

}
