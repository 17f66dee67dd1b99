package com.example.ui.screens

// Content type of each item in an indexed lazy list; all items share a null type.
internal fun <T> itemContentType(items: List<T>): (Int) -> Any? = { index ->
    items[index]
    null
}
