/*
 * Supplies row content that draws the crop_icon drawable at 30 dp square.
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
 * painterResource resolves the drawable during composition, so this lambda can run only inside a
 * composable context.
 */
internal val MainActivityCropIconLambda: @Composable (RowScope.() -> Unit) = {
  Icon(painter = painterResource(id = R.drawable.crop_icon), contentDescription = "Menu", modifier = Modifier.size(30.dp))
}
