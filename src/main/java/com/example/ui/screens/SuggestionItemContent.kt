/*
 * Renders one entry of a suggestion list as a clickable, bordered white card that passes its text
 * to onSelectSuggestion when tapped. The caller invokes the instance once per lazy-list item,
 * passing that item's index.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class SuggestionItemContent(
    val items: List<String>,
    val onSelectSuggestion: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val suggestion = items[index]
        // Keyed on the callback and the text, so the click lambda stays the same object across
        // recompositions until either one changes.
        val onClick = remember(onSelectSuggestion, suggestion) {
            { onSelectSuggestion(suggestion) }
        }
        Surface(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
            shape = RoundedCornerShape(10.dp),
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = BorderStroke(1.dp, Color(0xFFF1F5F9)),
            content = { SuggestionRowContent(suggestion)() }
        )
    }
}
