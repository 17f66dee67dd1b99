/*
 * Click callback that passes its stored itemText to onSelectSuggestion when invoked.
 */
package com.example.ui.screens

class SuggestionClickHandler(
    private val onSelectSuggestion: (String) -> Unit,
    private val itemText: String
) : () -> Unit {
    override operator fun invoke() {
        onSelectSuggestion(itemText)
    }
}
