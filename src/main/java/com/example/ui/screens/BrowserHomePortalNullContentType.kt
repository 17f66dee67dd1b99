package com.example.ui.screens

/** Returns null for every item. */
object BrowserHomePortalNullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type, whatever it holds.
     */
    override fun invoke(it: Any?): Nothing? = null
}
