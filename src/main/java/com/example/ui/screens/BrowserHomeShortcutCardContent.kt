/*
 * Lays out the body of a shortcut card: a row with the platform's brand icon, then a column with
 * the shortcut's title and a fixed subtitle. Because invoke is an extension on ColumnScope, it
 * must be called from inside a Column content block, such as a card's. Only the platform and title
 * of the item are read.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.PlatformBrandIcon

class BrowserHomeShortcutCardContent(
    private val item: BrowserShortcut,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        // The row fills the available width and centers its children vertically. The 26 dp icon
        // stays level with the middle of the two-line text column.
        Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
            PlatformBrandIcon(platform = item.platform, size = 26.dp)
            Spacer(modifier = Modifier.width(10.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.title,
                    fontSize = 12.8.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF0F172A)
                )
                // This subtitle is the same for every shortcut.
                Text(
                    text = "Browse & Download",
                    fontSize = 10.sp,
                    color = Color(0xFF64748B)
                )
            }
        }
    }
}
