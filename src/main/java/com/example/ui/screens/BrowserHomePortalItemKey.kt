package com.example.ui.screens

/** Resolves the key of the item at the given index. */
class BrowserHomePortalItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must be within items; the key lambda receives the item itself.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
