/*
 * Shows one category name as a text label; its color and font weight depend on the selection flag
 * given at construction.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class BrowserCategoryLabel(
    private val isCatSelected: Boolean,
    private val category: String,
) {

    @Composable
    operator fun invoke() {
        // Selected labels are white and bold. Unselected labels use a fixed color and medium
        // weight. The padding is the same in both states.
        Text(
        text = category,
        color = if (isCatSelected) Color.White else Color(0xFF334155),
        fontSize = 11.5.sp,
        fontWeight = if (isCatSelected) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 6.dp)
        )
    }
}
