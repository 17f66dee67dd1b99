/*
 * Key function that ignores its argument and always returns null.
 */
package com.example.ui.screens

private class NullItemKey : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?): Nothing? = null
}
