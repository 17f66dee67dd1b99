/*
 * Draws one photo entry: a thumbnail loaded by Coil from imgUrl, with a download button under it.
 * Tapping the button asks the repository to fetch downloadUrl, which is passed separately from the
 * thumbnail URL, and then shows a short toast. The index is zero-based, but every visible label
 * and saved name adds one.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.data.repository.MediaRepository

/**
 * ══════════════════════════════════════════════════════════════════════════════
 *  PHOTO DOWNLOAD ITEM — AsyncImage thumbnail + one-tap download
 * ══════════════════════════════════════════════════════════════════════════════
 */
@Composable
fun ColumnScope.PhotoDownloadItem(index: Int, imgUrl: String, repository: MediaRepository, downloadUrl: String, videoId: String, context: Context) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Fills the width at a fixed 90dp height and crops to fill it; only the top corners are
        // rounded, so the bottom edge stays square.
        AsyncImage(
            model = imgUrl,
            contentDescription = "Image ${index + 1}",
            modifier = Modifier
                .fillMaxWidth()
                .height(90.dp)
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)),
            contentScale = ContentScale.Crop
        )
        // With videoId abc and index 0, this saves abc_photo_1.jpg titled photo_1 with type jpg,
        // then toasts Saved photo #1; the toast follows the call without checking any result.
        IconButton(
            onClick = {
                repository.downloadFile(downloadUrl, "${videoId}_photo_${index + 1}.jpg", "photo_${index + 1}", "jpg")
                Toast.makeText(context, "Saved photo #${index + 1}", Toast.LENGTH_SHORT).show()
            },
            modifier = Modifier.size(36.dp)
        ) {
            // An 18dp icon inside the 36dp button keeps the tap area larger than the glyph.
            Icon(Icons.Default.Download, "Save image", modifier = Modifier.size(18.dp))
        }
    }
}
