/*
 * Maps a list index to the content type its element yields.
 */
package com.example.ui.screens

private class ItemContentTypeAt(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
