/*
 * Supplies row content that draws the travel_icon drawable at 30 dp square.
 */
package com.rallatra.cane

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * The drawable id comes from the R class of this package, and painterResource loads it during
 * composition.
 */
internal val MainActivityTravelIconLambda: @Composable (RowScope.() -> Unit) = {
  Icon(painter = painterResource(id = R.drawable.travel_icon), contentDescription = "Menu", modifier = Modifier.size(30.dp))
}
