package com.example.data.repository

import com.example.data.model.PlatformType

/**
 * Thông tin tiến trình tải xuống thời gian thực
 */
data class DownloadTask(
    val id: Long,
    val fileName: String,
    val title: String = "",
    val thumbnailUrl: String = "",
    val platformName: String = "",
    val platformType: PlatformType = PlatformType.GENERIC,
    val mediaType: String = "video",
    val progress: Float = 0f,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val speed: String = "3.8 MB/s", // Tốc độ tải
    val status: String = "",      // Text hiển thị dung lượng tải
    val isCompleted: Boolean = false,
    val isFailed: Boolean = false,
    val statusMessage: String = "",
    val message: String = "",
    val localFileUrl: String = ""
)
