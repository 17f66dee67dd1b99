/*
 * Applies key to items[index], so every index must be within the list.
 */
package com.example.ui.screens

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
