/*
 * Click handler that writes its category into the shared selectedCategory state, so readers of
 * that state see the new selection.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

class BrowserHomeCategoryClick(
    private val category: String,
    private val selectedCategory: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = category
    }
}
