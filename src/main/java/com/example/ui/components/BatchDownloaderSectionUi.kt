package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository
import com.example.ui.theme.AppTheme
import com.example.ui.theme.ErrorRed
import com.example.util.UrlExtractorUtil
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Many links at once: every box is fetched in parallel and the results are listed in the boxes'
 * order; a result opens in a MediaResultView.
 */
@Composable
fun BatchDownloaderSection(repository: MediaRepository, modifier: Modifier = Modifier) {
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val links = remember { mutableStateListOf("", "", "") }
    var isFetching by remember { mutableStateOf(false) }
    var results by remember { mutableStateOf<List<Pair<String, Result<MediaResponse>>>>(emptyList()) }
    var opened by remember { mutableStateOf<Pair<String, MediaResponse>?>(null) }

    ThaiGlassCard(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val openedResult = opened
            if (openedResult != null) {
                TextButton(onClick = { opened = null }, content = BatchDownloaderSectionComposableSingletons.backToBatchListContent)
                MediaResultView(response = openedResult.second, originalUrl = openedResult.first, repository = repository)
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Batch Downloader", color = AppTheme.colors.textPrimary, fontSize = 15.sp,
                        fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = {
                        val urls = UrlExtractorUtil.extractAllUrls(clipboard.getText()?.text)
                        if (urls.isNotEmpty()) {
                            links.clear()
                            links.addAll(urls)
                        }
                    }, content = BatchDownloaderSectionComposableSingletons.pasteAllLinksContent)
                }
                links.forEachIndexed { i, link ->
                    OutlinedTextField(
                        value = link,
                        onValueChange = { links[i] = it },
                        placeholder = { Text("Link ${i + 1}", color = AppTheme.colors.textMuted, fontSize = 13.sp) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.fillMaxWidth().testTag("batch_link_$i"),
                        trailingIcon = {
                            Row {
                                if (link.isNotEmpty()) {
                                    IconButton(onClick = { links[i] = "" }, content = BatchDownloaderSectionComposableSingletons.clearLinkIconContent)
                                } else {
                                    IconButton(onClick = {
                                        links[i] = UrlExtractorUtil.resolveInputToUrl(clipboard.getText()?.text)
                                    }, content = BatchDownloaderSectionComposableSingletons.pasteLinkIconContent)
                                }
                                if (links.size > 1) {
                                    IconButton(onClick = { links.removeAt(i) }, content = BatchDownloaderSectionComposableSingletons.removeLinkIconContent)
                                }
                            }
                        }
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedButton(onClick = { links.add("") }, content = BatchDownloaderSectionComposableSingletons.addBoxContent)
                    OutlinedButton(onClick = { repeat(3) { links.add("") } }, content = BatchDownloaderSectionComposableSingletons.addThreeBoxesContent)
                    Spacer(modifier = Modifier.weight(1f))
                    TextButton(onClick = {
                        links.clear()
                        links.addAll(listOf("", "", ""))
                        results = emptyList()
                    }, content = BatchDownloaderSectionComposableSingletons.resetAllContent)
                }
                Button(
                    onClick = {
                        val urls = links.map { it.trim() }.filter { it.isNotBlank() }
                        isFetching = true
                        scope.launch {
                            // All links are fetched at once; the indices put the results back in input order.
                            val fetched = urls.mapIndexed { idx, url -> async { fetchIndexedMedia(repository, url, idx) } }.awaitAll()
                            results = fetched.sortedWith(PairFirstComparator()).map { it.second }
                            isFetching = false
                        }
                    },
                    enabled = !isFetching && links.any { it.isNotBlank() },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
                    content = BatchDownloaderSectionComposableSingletons.downloadAllLinksContent
                )
                if (isFetching) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = AppTheme.colors.primary)
                }
                results.forEachIndexed { i, (url, result) ->
                    val response = result.getOrNull()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = response != null) { opened = url to response!! },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "${i + 1}. ${response?.title?.takeIf { it.isNotBlank() } ?: url}",
                                color = AppTheme.colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                                maxLines = 1, overflow = TextOverflow.Ellipsis
                            )
                            Text(
                                response?.author ?: result.exceptionOrNull()?.message ?: "",
                                color = if (response != null) AppTheme.colors.textSecondary else ErrorRed,
                                fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis
                            )
                        }
                        if (response != null) {
                            Spacer(modifier = Modifier.width(6.dp))
                            response.bestVideoUrl?.let { videoUrl ->
                                Button(
                                    onClick = { startVideoDownload(scope, repository, response, url, videoUrl) },
                                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
                                    content = BatchDownloaderSectionComposableSingletons.downloadVideoContent
                                )
                            }
                            Spacer(modifier = Modifier.width(4.dp))
                            OutlinedButton(
                                onClick = { startMp3Download(scope, repository, response, url) },
                                content = BatchDownloaderSectionComposableSingletons.downloadMp3Content
                            )
                        }
                    }
                }
            }
        }
    }
}
