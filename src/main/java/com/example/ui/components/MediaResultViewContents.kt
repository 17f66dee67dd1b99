/*
 * Defines content for two buttons as composable lambda values. The download-all lambda is a
 * RowScope extension, so it can only be invoked inside a Row-based slot such as a Material
 * button's content, and it leaves icon and text colours to that container. The view lambda takes
 * no receiver and builds its own padded Row, fixing icon and label to one cyan, so its look does
 * not depend on the host.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Button content: icon and label, colours taken from the enclosing button.
internal val downloadAllContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Download,
        contentDescription = null,
        modifier = Modifier.size(14.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
        text = "Download All",
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Because there is no RowScope receiver, this Row supplies the horizontal layout and the 11 by 6
 * dp inner padding itself.
 */
internal val viewButtonContent: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Default.Visibility,
            contentDescription = "View",
            modifier = Modifier.size(15.dp),
            tint = Color(0xFF00B4D8)
        )
        // Separates the 15 dp icon from the label by 5 dp.
        Spacer(modifier = Modifier.width(5.dp))
        Text(
            text = "View",
            color = Color(0xFF00B4D8),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
