/*
 * Draws one photo of a download sheet as a lazy list item inside a fixed-width card with a rounded
 * border. For index i, it takes the entry from items and picks an image URL. The URL comes from
 * the response's imageDownloadUrls, or from that same entry when no URL exists there. It then
 * passes these to PhotoDownloadItem along with the repository, video id and context.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository
import com.example.ui.theme.AppTheme

class BrowserDownloadSheetPhotoCard(
    private val items: List<String>,
    private val resp: MediaResponse,
    private val repository: MediaRepository,
    private val videoId: String,
    private val context: Context,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
            // i must be a valid index of items, or this lookup throws.
            val item = items[i]
            // If imageDownloadUrls is null or shorter than items, the entry is used. For example,
            // with 2 URLs and 3 items, index 2 uses items[2].
            val imageUrl = resp.imageDownloadUrls?.getOrNull(i) ?: item

            Card(
                modifier = Modifier.width(110.dp),
                colors = CardDefaults.cardColors(
                    containerColor = AppTheme.colors.surface
                ),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, AppTheme.colors.cardBorder)
            ) {
                PhotoDownloadItem(i, item, repository, imageUrl, videoId, context)
            }
        }
}
