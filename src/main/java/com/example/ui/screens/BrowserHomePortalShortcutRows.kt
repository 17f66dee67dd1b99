/*
 * Renders one lazy-list entry as a horizontal row of shortcut cards, where each entry in items is
 * itself a list of shortcuts. Cards split the row width equally. A tap passes the chosen shortcut
 * to onSelectShortcut, and the card interior is drawn by BrowserHomeShortcutCardContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Lazy list item that lays out one row of shortcut cards. */
class BrowserHomePortalShortcutRows(
    private val items: List<Any?>,
    private val onSelectShortcut: (BrowserShortcut) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Because of generic erasure, this cast only checks that the entry is a List. Each
        // element's type is checked only when it is used as a BrowserShortcut.
        val row = items[index] as List<BrowserShortcut>
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every card gets weight 1f. For example, three cards each take a third of the width
            // left after two 10dp gaps. An empty list leaves only the bottom padding.
            row.forEach { shortcut ->
                val platformName = shortcut.platform.name.lowercase()
                // The test tag uses the lowercased platform name, so two shortcuts with the same
                // platform get the same tag.
                Card(
                    onClick = { onSelectShortcut(shortcut) },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("browser_portal_$platformName"),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
                ) {
                    with(BrowserHomeShortcutCardContent(shortcut)) { invoke() }
                }
            }
        }
    }
}
