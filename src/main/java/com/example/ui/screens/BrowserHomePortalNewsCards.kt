package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.LiveNewsArticle

/** Lazy list item that shows one news article card. */
class BrowserHomePortalNewsCards(
    private val items: List<Any?>,
    private val onNavigateUrl: (LiveNewsArticle) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws ClassCastException unless the item at this index is a LiveNewsArticle.
        val article = items[index] as LiveNewsArticle
        // The whole card is clickable and hands the full article to onNavigateUrl; its test tag is
        // keyed by the article id.
        Card(
            onClick = { onNavigateUrl(article) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 14.dp)
                .testTag("news_card_${article.id}"),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        ) {
            BrowserHomePortalNewsContent(article)
        }
    }
}
