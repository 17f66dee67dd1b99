/*
 * One visited page; id and timestamp default to a random UUID and the current time.
 */
package com.example.data.local

import java.util.UUID

data class BrowserHistoryEntry(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val url: String,
    val timestamp: Long = System.currentTimeMillis()
)
