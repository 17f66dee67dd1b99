/*
 * Holds one saved download as a Room row in download_items, with file size and duration kept as
 * preformatted text.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "download_items")
data class DownloadEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val author: String,
    val platformName: String,
    val mediaType: String,
    val originalUrl: String,
    val fileUrl: String,
    val coverUrl: String,
    val fileSizeFormatted: String,
    val durationFormatted: String,
    val rawJson: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
