package com.example.ui.screens

/** Returns null for every item. */
object BrowserHomePortalNestedNullItemKey : (Any?) -> Nothing? {
    /**
     * Any argument, null included, maps to null without being inspected.
     */
    override fun invoke(it: Any?): Nothing? = null
}
