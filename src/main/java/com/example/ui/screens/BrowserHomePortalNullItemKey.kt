package com.example.ui.screens

/** Returns null for every item. */
object BrowserHomePortalNullItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item, null included, yields null.
     */
    override fun invoke(it: Any?): Nothing? = null
}
