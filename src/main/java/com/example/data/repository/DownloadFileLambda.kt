package com.example.data.repository

import android.graphics.Bitmap
import com.example.data.model.PlatformType
import kotlin.jvm.internal.Ref

/**
 * Progress callback that carries its download state as fields. bytesRead and totalBytes are shared
 * LongRef boxes, so all holders see the same counters.
 */
class DownloadFileLambda(
    val bytesRead: Ref.LongRef,
    val totalBytes: Ref.LongRef,
    val repository: MediaRepository,
    val fileId: Long,
    val url: String,
    val title: String,
    val author: String,
    val extension: String,
    val platform: PlatformType,
    val outputPath: String,
    val thumbnail: Bitmap?,
) : Function4<Float, Long, Long, String, Any?> {
    /**
     * Each progress tick passes every captured field and the four reported values, unchanged, to
     * invokeDownload.
     */
    override fun invoke(progress: Float, downloaded: Long, total: Long, statusMsg: String): Any? =
        invokeDownload(bytesRead, totalBytes, repository, fileId, url, title, author, extension, platform, outputPath, thumbnail, progress, downloaded, total, statusMsg)
}
