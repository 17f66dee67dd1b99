/*
 * Looks up items[i] and returns contentType applied to it; bad indexes throw.
 */
package com.example.ui.screens

class SuggestionContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? = contentType(items[i])
}
