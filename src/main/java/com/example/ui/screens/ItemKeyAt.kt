/*
 * Maps a list index to the key computed from that element.
 */
package com.example.ui.screens

private class ItemKeyAt(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
