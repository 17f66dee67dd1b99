/*
 * Draws one category chip for a lazy list item, taking the category at the given index and
 * highlighting it when it equals the shared selected category. The chip's click handler is built
 * from that category and the shared selection state, so the chips drawn from the same list and
 * state react to one another's selections.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class BrowserHomePortalCategoryChip(
    private val items: List<*>,
    private val selectedCategory: MutableState<String>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, and the entry there must be a String, or the cast
        // throws.
        val category = items[index] as String
        // Reading selectedCategory.value during composition makes the chip recompose whenever the
        // selection changes, so the highlight follows the shared state.
        val isSelected = category == selectedCategory.value
        // The click handler is kept across recompositions as long as the category stays the same
        val onClick = remember(category) { BrowserHomeCategoryClick(category, selectedCategory) }
        Surface(
            onClick = onClick,
            shape = RoundedCornerShape(16.dp),
            color = if (isSelected) Color(0xFF0284C7) else Color(0xFFF1F5F9),
            border = BorderStroke(1.dp, if (isSelected) Color(0xFF0284C7) else Color(0xFFE2E8F0))
        ) {
            Text(
                text = category,
                color = if (isSelected) Color.White else Color(0xFF8899aa),
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
            )
        }
    }
}
