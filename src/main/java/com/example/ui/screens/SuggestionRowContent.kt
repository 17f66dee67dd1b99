/*
 * Draws one suggestion row: a small search icon, a gap, the suggestion text taking the remaining
 * width, and a trailing arrow icon, all centered vertically. Both icons have a null content
 * description, so accessibility services read only the text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SuggestionRowContent(private val itemText: String) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color(0xFF94A3B8))
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1.0f) gives the text all width left after the fixed-size icons and spacer,
            // which keeps the arrow at the row's end.
            Text(text = itemText, modifier = Modifier.weight(1.0f), color = Color(0xFF0F172A), fontSize = 13.5.sp)
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color(0xFFCBD5E1))
        }
    }
}
