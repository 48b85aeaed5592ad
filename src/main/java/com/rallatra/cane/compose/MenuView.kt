package com.rallatra.cane.compose

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class MenuView : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LazyColumn {
                // Registers 100 separate items with i running 1 to 100 inclusive; LazyColumn
                // composes each item only once it scrolls into view.
                for ( i in 1..100 ) {
                    item {
                        // Odd i gives a black background, so rows alternate starting with black at
                        // i = 1.
                        Row(
                            Modifier
                                .background(if (i % 2 == 1) Color.Black else Color.White)
                                .padding(12.dp)
                        ) {
                            StackedIcon()
                            Text(
                                text = "Name of Action $i",
                                fontSize = 16.sp,
                                modifier = Modifier.padding(start = 24.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
